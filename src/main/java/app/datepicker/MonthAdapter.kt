/*
 * Binds a list of MonthModel entries into a RecyclerView of month cells, highlighting the current
 * month and any entry flagged as selected. setData must run before the adapter is attached,
 * because the list, the click callback and currentMonth are lateinit and reading them first throws
 * UninitializedPropertyAccessException. A nonzero selected color tints one shared copy of the
 * selected_month_bg drawable, while zero leaves each highlighted cell with the drawable as
 * shipped. Taps go to the callback given to setData, with the model and its position. The adapter
 * itself changes no selection state on a tap.
 */
package app.datepicker

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

class MonthAdapter(private val context: Context) :
    RecyclerView.Adapter<MonthAdapter.MonthViewHolder>() {
    private lateinit var months: ArrayList<MonthModel>
    private lateinit var onMonthSelected: (MonthModel, Int) -> Unit
    /**
     * 0 means no override, so unselected cells keep the layout's own text color.
     */
    private var textColor = 0
    private var selectedColor = 0
    /**
     * Compared as a string with the zero-based adapter position, so "0" marks the first entry.
     */
    private lateinit var currentMonth: String

    /**
     * Built once in applySelectedColor and reused for every highlighted cell; stays null when the
     * selected color is 0.
     */
    private var selectedBackground: GradientDrawable? = null

    fun setData(
        list: ArrayList<MonthModel>,
        currentMonth: String,
        selectMonth: (MonthModel, Int) -> Unit,
        setTextColor: Int,
        setSelectedColor: Int
    ) {
        this.months = list
        this.currentMonth = currentMonth
        this.onMonthSelected = selectMonth
        this.textColor = setTextColor
        this.selectedColor = setSelectedColor

        if (setSelectedColor != 0) {
            applySelectedColor(setSelectedColor)
        }
    }

    private fun applySelectedColor(color: Int) {
        // The cast assumes selected_month_bg inflates to a GradientDrawable; setColor then
        // replaces its fill with the given color.
        selectedBackground = ResourcesCompat.getDrawable(
            context.resources,
            DrawableIds.selected_month_bg,
            null
        ) as GradientDrawable
        selectedBackground?.setColor(color)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.month_layout, parent, false)
        return MonthViewHolder(view)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val month = months[position]
        // Position 3 yields "3", so setData with currentMonth "3" highlights the fourth entry.
        val monthNumber = "$position"
        if (monthNumber == this.currentMonth) {
            val background = if (selectedColor == 0) {
                ContextCompat.getDrawable(
                    context,
                    DrawableIds.selected_month_bg
                )
            } else {
                selectedBackground
            }
            holder.monthText.background = background
            holder.monthText.setTextColor(ContextCompat.getColor(context, ColorIds.white))
            // Value no position matches, so the current month is highlighted only once
            currentMonth = "22"
        } else if (month.isSelected) {
            // A flagged entry gets the same background and white text as the current month.
            val background = if (selectedColor == 0) {
                ContextCompat.getDrawable(
                    context,
                    DrawableIds.selected_month_bg
                )
            } else {
                selectedBackground
            }
            holder.monthText.background = background
            holder.monthText.setTextColor(ContextCompat.getColor(context, ColorIds.white))
        } else {
            // Clears any highlight left on a recycled holder. The layout's text color is restored
            // when textColor is 0.
            holder.monthText.background = null
            if (textColor != 0) {
                holder.monthText.setTextColor(this.textColor)
            } else {
                holder.monthText.setTextColor(holder.defaultTextColors)
            }
        }
        holder.monthText.text = month.monthName
        // The listener captures this bind's month and position, so only a rebind refreshes them
        // after the list changes.
        holder.itemView.setOnClickListener { view ->
            handleMonthClick(
                month,
                position,
                view
            )
        }
    }

    private fun handleMonthClick(model: MonthModel, position: Int, view: View) {
        onMonthSelected.invoke(model, position)
    }

    override fun getItemCount(): Int {
        // Throws if setData has not run yet.
        return months.size
    }

    inner class MonthViewHolder(itemview: View) :
        RecyclerView.ViewHolder(itemview) {

        val monthText: TextView = itemview.findViewById(ViewIds.monthText)
        /**
         * Captured when the holder is created, before any bind changes the color, so it holds the
         * layout's original colors.
         */
        val defaultTextColors = monthText.textColors

    }
}
