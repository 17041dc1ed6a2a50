/*
 * Shows exactly one row, inflated from the masssms layout, whatever the backing array holds. The
 * count and the item ID are both fixed at 1.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class MassSmsAdapter extends ArrayAdapter {

  public MassSmsAdapter(Context context) {
    super(context, R.layout.masssms);

    this.context = context;
  }

  Context context = null;

  @Override
  public int getCount() {
    return 1;
  }
  
  public long getItemId(int position){
	  return 1;
  }

  public View getView(int position,
          View convertView,
          ViewGroup parent) {
if(convertView == null) {
// The context must be an Activity for this cast to work. An existing convertView is returned
// unchanged.
convertView =  ((Activity)context).getLayoutInflater().inflate(R.layout.masssms, parent, false);
}
return convertView;
}
}
