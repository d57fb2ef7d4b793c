/*
 * Adapts an array of Localite objects to list rows inflated from locality_items. isLocalitySearch
 * swaps which of the place name and postal code fills the main field and which fills the number
 * field; admin_name1 always fills the canton view. Row views are recycled, and a tagged ViewHolder
 * keeps the three TextViews so they are looked up once per inflated row.
 */
package me.draritro.code.postal.allemagne.project_class;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.draritro.code.postal.allemagne.R;

public class LocalityAdapter extends ArrayAdapter<Localite>{
	private final Activity context;
	   private final Localite[] locs;
	   private final Boolean isLocalitySearch;
	   static class ViewHolder		{
			 public  TextView name;
			 public  TextView number;
			 public  TextView canton;
		}
	   public LocalityAdapter(Activity context,  Localite[] locs, Boolean isLocalitySearch) {
	      super(context,R.layout.locality_items,locs);
	      this.context = context;
	      this.locs = locs; 
	      this.isLocalitySearch = isLocalitySearch;
	   }

	   @Override
	   public View getView(int position, View view, ViewGroup parent) {
	      ViewHolder viewHolder = null;
		  View rowView = view;
	      // Inflates and looks up child views only when the list offers no recycled row.
	      if ( rowView == null) {
	      	LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.locality_items, null);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.locality_name);
			viewHolder.number = (TextView) rowView.findViewById(R.id.locality_number);
			viewHolder.canton = (TextView) rowView.findViewById(R.id.locality_canton);
			rowView.setTag(viewHolder);
	      }
	      // fill data
		  viewHolder = (ViewHolder) rowView.getTag();
		  Localite current_locality = locs[position];
		  viewHolder.canton.setText(current_locality.getAdmin_name1());
		  // For a locality search, for example, the place name goes into the name field and the
		  // code into the number field; otherwise the code leads and the place name follows.
		  if(isLocalitySearch){
			  viewHolder.name.setText(current_locality.getPlace_name());
			  viewHolder.number.setText(current_locality.getPostal_code());
		  }else{
			  viewHolder.name.setText(current_locality.getPostal_code());
			  viewHolder.number.setText(current_locality.getPlace_name());
		  }

	      return rowView;
	   }
}
