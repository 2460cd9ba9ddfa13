/*
 * Lists biller categories, each row showing the category name above a horizontal nested list of
 * the billers whose type code matches it. onBindViewHolder filters billerList for the row and
 * builds a fresh BillerCategoryAdapter with imageMap and a callback. That callback passes the
 * chosen biller on to the selection function given to the constructor. Binding the last category
 * also calls ReceiptDialogs.toggleProcessingDialog with true.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.biller.BillerCategoryInfo;
import app.biller.BillerCategoryModel;
import app.core.ReceiptDialogs;

import bd.com.primebank.pib.altitudemobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
   private Context context;
   /**
    * Declared with ? super so a function over a supertype can be passed; the cast in
    * getOnBillerSelected only narrows the generic type so it can be invoked with a
    * BillerCategoryInfo.
    */
   private Function1<? super BillerCategoryInfo, Unit> onBillerSelected;
   private HashMap<BillerCategoryInfo, Bitmap> imageMap;
   private ArrayList<BillerCategoryModel> categoryList;
   private ArrayList<BillerCategoryInfo> billerList;

   public CategoryAdapter(
      Context context,
      HashMap<BillerCategoryInfo, Bitmap> imageMap,
      ArrayList<BillerCategoryModel> categoryList,
      ArrayList<BillerCategoryInfo> billerList,
      Function1<? super BillerCategoryInfo, Unit> selectedItem
   ) {
      super();
      this.context = context;
      this.imageMap = imageMap;
      this.categoryList = categoryList;
      this.billerList = billerList;
      this.onBillerSelected = selectedItem;
   }

   @Override
   public int getItemCount() {
      return this.categoryList.size();
   }

   @SuppressWarnings("unchecked")
   public final Function1<BillerCategoryInfo, Unit> getOnBillerSelected() {
      return (Function1<BillerCategoryInfo, Unit>)this.onBillerSelected;
   }

   @Override
   public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int position) {
      BillerCategoryModel category = this.categoryList.get(position);
      ArrayList<BillerCategoryInfo> billerData = new ArrayList<>();
      holder.getCategoryNameView().setText(category.getBillTypeName());
      billerData.clear();
      // Collect the billers that belong to this category
      int billerCount = this.billerList.size();
      // Scans the whole biller list for every bound row with a case-sensitive, null-safe match on
      // type code; with 5 categories and 40 billers, binding all rows does 200 comparisons.
      for (int index = 0; index < billerCount; index++) {
         if (StringsKt.equals(category.getBillTypecode(), this.billerList.get(index).getBillTypeCode(), false)) {
            billerData.add(this.billerList.get(index));
         }
      }

      // A category with no billers hides its name and gets an empty nested list.
      if (billerData.size() == 0) {
         holder.getCategoryNameView().setVisibility(View.GONE);
      } else {
         holder.getCategoryNameView().setVisibility(View.VISIBLE);
      }

      // A new nested adapter and layout manager are made on every bind, so a recycled row never
      // shows the billers of its previous category.
      BillerCategoryAdapter billerAdapter = new BillerCategoryAdapter(
         this.context,
         this.imageMap,
         billerData,
         new Function1<BillerCategoryInfo, Unit>() {
            // Reads the selection function through the outer adapter at click time rather than
            // capturing it at bind.
            public final void onSelected(BillerCategoryInfo it) {
               CategoryAdapter.this.getOnBillerSelected().invoke(it);
            }

            @Override
            public Unit invoke(BillerCategoryInfo item) {
               this.onSelected(item);
               return Unit.INSTANCE;
            }
         }
      );
      LinearLayoutManager billerRecyclerLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
      holder.getBillerRecycler().setAdapter(billerAdapter);
      holder.getBillerRecycler().setLayoutManager(billerRecyclerLayoutManager);
      // Runs only when the final position is bound, which happens when RecyclerView lays out that
      // row, not when the adapter is attached.
      if (this.categoryList.size() - 1 == position) {
         ReceiptDialogs.companion.toggleProcessingDialog(this.context, true);
      }

   }

   @Override
   public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ekpay_category_item_layout, parent, false);
      return new CategoryAdapter.CategoryViewHolder(view);
   }

   public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
      private final TextView categoryNameView;
      private final RecyclerView billerRecycler;

      public CategoryViewHolder(View view) {
         super(view);
         this.categoryNameView = view.findViewById(R.id.categoryName);
         this.billerRecycler = view.findViewById(R.id.categoryBillerItemRecycler);
      }

      public final RecyclerView getBillerRecycler() {
         return this.billerRecycler;
      }

      public final TextView getCategoryNameView() {
         return this.categoryNameView;
      }
   }
}
