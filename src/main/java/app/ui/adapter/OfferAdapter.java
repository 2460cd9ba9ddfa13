/*
 * Lists geolocation offers by name and brief description, and opens a details dialog when a row is
 * tapped. onBindViewHolder fills the two texts and sets a tap handler that passes the offer to
 * onOfferClicked, which unpacks its fields into showOfferDialog. Each tap builds a new dialog from
 * the adapter's context, sized to the visible screen and filled according to the offer's type.
 * Throughout, a field holding the literal text "null" is shown as empty.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.GeoLocationOfferModel;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    Context context;
    ArrayList<GeoLocationOfferModel> offers;

    public OfferAdapter(Context context, ArrayList<GeoLocationOfferModel> offers) {
        this.context = context;
        this.offers  = offers;
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's, so rows take that
        // context's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.offer_list_item, parent, false);
        return  new OfferViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }



    @Override
    public void onBindViewHolder( OfferViewHolder holder,  int position) {
        GeoLocationOfferModel offer  = offers.get(position);

        // The string "null" marks a missing value and becomes empty text. A real null would throw
        // here, because equals is called on the value itself.
        holder.briefView.setText(!offer.getBriefDescription().equals("null") ? offer.getBriefDescription() :"");
        holder.titleView.setText(!offer.getName().equals("null") ? offer.getName() :"");

        holder.itemView.setOnClickListener(view -> {
            onOfferClicked(offer,view );
        });
    }

    private void  showOfferDialog(String title, String address, String description,
                                  String briefDescription, String offerType){

        ImageView closeDialogBtn;
        TextView nameTV;
        TextView addressTv;
        TextView descriptionTv;
        TextView briefDescriptionTv;
        final android.graphics.Rect frame = new android.graphics.Rect();
        Window window;
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        dialog.setContentView(R.layout.offer_details_dialog_sample);
        window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The dialog takes 90% of each dimension of the window's visible frame, truncated to int;
        // for a 1080 by 2000 frame that is 972 by 1800.
        window.setLayout(((int) (frame.width() * 0.9f)), ((int) (frame.height() * 0.9f)));

        nameTV = dialog.findViewById(R.id.name);
        addressTv = dialog.findViewById(R.id.address);
        descriptionTv = dialog.findViewById(R.id.description);
        briefDescriptionTv = dialog.findViewById(R.id.briefDescription);
        closeDialogBtn = dialog.findViewById(R.id.closeDialogBtn);

        nameTV.setText(!title.equals("null") ? title :"");

        // fromHtml parses the whole string, so the address is treated as markup along with the
        // bold label.
        addressTv.setText(Html.fromHtml("<b>Address: </b>" +(!address.equals("null") ? address :"")));

        // Only the type "offer" shows the description and summary. Any other type hides both,
        // leaving just the name and address.
        if (offerType.equals("offer")){
            descriptionTv.setVisibility(View.VISIBLE);
            briefDescriptionTv.setVisibility(View.VISIBLE);
            // The description is parsed as HTML first and then joined into a string, which keeps
            // only its plain text before the outer parse adds the bold label.
            descriptionTv.setText(Html.fromHtml("<b>Description: </b>" +(!description.equals("null") ?
                    Html.fromHtml(description) :"")));
            briefDescriptionTv.setText(Html.fromHtml("<b>Summary: </b>" +(!briefDescription.equals("null") ? briefDescription :"")));
        }else{
            descriptionTv.setVisibility(View.GONE);
            briefDescriptionTv.setVisibility(View.GONE);
        }


        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog closes on a tap outside it as well as through the close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void  onOfferClicked(GeoLocationOfferModel offer ,View v){
        showOfferDialog(offer.getName(), offer.getAddress(),
                offer.getDescription(),offer.getBriefDescription(),
                offer.getType()
        );
    }


    public class OfferViewHolder extends RecyclerView.ViewHolder{

        TextView briefView;
        TextView titleView;
        ImageView logoView;
        public OfferViewHolder( View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            briefView = itemView.findViewById(R.id.briefDescription);
            logoView = itemView.findViewById(R.id.marchentLogo);
        }
    }

}
