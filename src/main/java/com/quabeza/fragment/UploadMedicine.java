/*
 * Lets the user choose up to four prescription images, each from camera or gallery through the
 * TakeImage activity, and then send them on to MyBagFinalPrescription. onCreateView resets the
 * list of chosen paths, sets up a grid whose first cell is an add button, and opens the picker
 * dialog right away. onActivityResult adds each readable image's file path to datacontainer and
 * refreshes the grid. Cancel in a cell removes that image. The place order button puts the paths
 * in order into the arguments img1 to img4, filling unused slots with empty strings.
 */
package com.quabeza.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.HomeScreen;
import com.lanlato.R;
import com.quabeza.cameragallery.TakeImage;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;

public class UploadMedicine extends Fragment implements View.OnClickListener
{
  private View rootView;
  /**
   * Request code sent with every TakeImage launch, so onActivityResult can tell these results from
   * others.
   */
  private int REQUEST_CODE_IMAGEPIC = 1000;
  /**
   * Chosen file paths in pick order; the add cell refuses a fifth pick, and this order decides
   * which path becomes img1 to img4.
   */
  private ArrayList<DataContainer> datacontainer;
  private SubCategoryDetailAdapter adapter;
  
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
		  // The inflated view is kept across onCreateView calls; a reused view must first be
		  // detached from its old parent, because a view that has a parent cannot be added to
		  // another.
		  if (this.rootView == null)
			    {
			      this.rootView = inflater.inflate(R.layout.upload_prescription, null);
			     
			    }
			    else
			    {
			      ViewGroup parent = (ViewGroup)this.rootView.getParent();
			      if (parent != null)
			        parent.removeView(this.rootView);
			    }
		  if ((getActivity() instanceof HomeScreen))
		    {
		      ((HomeScreen)getActivity()).setHometitleGone();
		      ((HomeScreen)getActivity()).menuVisibityGone();
		      ((HomeScreen)getActivity()).backVisibityInvisible();
		      ((HomeScreen)getActivity()).setLeftStatus("onlymenu");
		      ((HomeScreen)getActivity()).setRightStatus("cross");
		      ((HomeScreen)getActivity()).crossOn();
		      ((HomeScreen)getActivity()).setTitle("Send Prescription");
		      
		    }
		  // The list and adapter are new on every onCreateView, so coming back through the back
		  // stack starts with no images and shows the picker dialog again.
		  datacontainer=new ArrayList<DataContainer>();
		  adapter=new SubCategoryDetailAdapter(getActivity());
		  GridView gridView=(GridView) this.rootView.findViewById(R.id.grid);
		  gridView.setAdapter(adapter);
		  this.rootView.findViewById(R.id.tv_placeorder).setOnClickListener(this);
	    getImagePickerDialog(this.getActivity(), REQUEST_CODE_IMAGEPIC);
	    return this.rootView;
	  }
	  private void applyfonts()
	  {
	    
	    
	  }
	  public void hideKeyBoard()
	  {
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(((EditText)this.rootView.findViewById(R.id.search_et)).getWindowToken(), 0);
	  }
	  /**
	   * Both buttons start TakeImage with a "from" extra naming the source; since the fragment's
	   * own startActivityForResult is used, the result comes back to this fragment's
	   * onActivityResult with the same requestCode.
	   */
	  public void getImagePickerDialog(final Activity mContext, final int requestCode)
	  {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage("Choose From").setPositiveButton("Camera", new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
	        Intent intent = new Intent(mContext, TakeImage.class);
	        intent.putExtra("from", "camera");
	        startActivityForResult(intent, requestCode);
	      }
	    }).setNegativeButton("Gallery", new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
	        Intent intent = new Intent(mContext, TakeImage.class);
	        intent.putExtra("from", "gallery");
	        startActivityForResult(intent, requestCode);
	      }
	    });
	    builder.show();
	  }
	  public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    // Decoding serves only to check that the file is a readable image. Only the path is kept,
	    // and the grid decodes it again when drawing.
	    if ((resultCode == Activity.RESULT_OK) && (requestCode == this.REQUEST_CODE_IMAGEPIC)) {
	      try
	      {
	        Log.e("a",data.getStringExtra("filePath"));
	        Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("filePath"));
	        // decodeFile gives null for a file it cannot read as an image, so such a pick is
	        // rejected with a toast and not added.
	        if (bitmap != null) {
	          DataContainer bean=new DataContainer();
	          bean.imageName=data.getStringExtra("filePath");
	          datacontainer.add(bean);
	          adapter.notifyDataSetChanged();
	        }
	        else {
	          Toast.makeText(getActivity(), "Image not supported", Toast.LENGTH_SHORT).show();
	        }
	        
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	  }
	  public void onClick(View view)
	  {
	    switch (view.getId())
	    {
	    case R.id.tv_placeorder:
	    	// With no images the click only shows a toast and stays on this screen.
	    	if(datacontainer.size()>0)
	    	{
	    		Bundle bundle = new Bundle();
	    		// Every branch writes all four keys, so the next screen always gets img1 to img4;
	    		// for example two images set img1 and img2 and leave img3 and img4 as empty
	    		// strings.
	    		if(datacontainer.size()==1)
	    		{
	    			bundle.putString("img1",datacontainer.get(0).imageName);
	    			bundle.putString("img2","");
	    			bundle.putString("img3","");
	    			bundle.putString("img4","");
	    		}
	    		else if(datacontainer.size()==2)
	    		{
	    			bundle.putString("img1",datacontainer.get(0).imageName);
	    			bundle.putString("img2",datacontainer.get(1).imageName);
	    			bundle.putString("img3","");
	    			bundle.putString("img4","");
	    		}
	    		else if(datacontainer.size()==3)
	    		{
	    			bundle.putString("img1",datacontainer.get(0).imageName);
	    			bundle.putString("img2",datacontainer.get(1).imageName);
	    			bundle.putString("img3",datacontainer.get(2).imageName);
	    			bundle.putString("img4","");
	    		}
	    		else if(datacontainer.size()==4)
	    		{
	    			bundle.putString("img1",datacontainer.get(0).imageName);
	    			bundle.putString("img2",datacontainer.get(1).imageName);
	    			bundle.putString("img3",datacontainer.get(2).imageName);
	    			bundle.putString("img4",datacontainer.get(3).imageName);
	    		}
	    		MyBagFinalPrescription pres=new MyBagFinalPrescription();
	    		pres.setArguments(bundle);
	    		FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.frame_container, pres);
				ft.addToBackStack(null);
				ft.commit();
	    	}
	    	else
	    	{
	    		Toast.makeText(getActivity(), "Please upload images first", Toast.LENGTH_SHORT).show();
	    	}
	    break;
	    }
	  }
	  /**
	   * Only imageName is ever set, to the path returned by TakeImage.
	   */
	  private class DataContainer
	  {
		public String imageName;
		public String name;
	  }
	  /**
	   * Cell 0 is always the add button, and cell i shows datacontainer entry i - 1.
	   */
	  private class SubCategoryDetailAdapter extends BaseAdapter
	   {
	     private LayoutInflater inflater;

	     public SubCategoryDetailAdapter(Context context)
	     {
	       this.inflater = LayoutInflater.from(context);
	     }
	     public int getCount()
	     {
	       // One cell more than the image count, for the add button; three images give four cells.
	       return datacontainer.size()+1;
	     }
	     public Object getItem(int position)
	     {
	       return datacontainer.get(position-1);
	     }
	     public long getItemId(int position)
	     {
	       return position;
	     }
	     public View getView(final int position, View convertView, ViewGroup parent)
	     {
	       ViewHolder holder;
	       if (convertView == null)
	       {
	         convertView = this.inflater.inflate(R.layout.upload_prescription_item, null);
	         holder = new ViewHolder(convertView);
	         convertView.setTag(holder);
	       }
	       else
	       {
	         holder = (ViewHolder)convertView.getTag();
	       }
	       // The font is applied on every bind, so recycled cells keep it too.
	       UtilFunction.TypeFaceAvenirBook(holder.tv_cancel, getActivity().getAssets());
	       if(position==0)
	       {
	    	   holder.iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The limit of four matches the four image slots that place order fills.
					if(datacontainer.size()<4)
					{
						getImagePickerDialog(getActivity(), REQUEST_CODE_IMAGEPIC);
					}
					else
					{
						Toast.makeText(getActivity(), "You can not take more than 4", Toast.LENGTH_SHORT).show();
					}
				}
			});
	    	   holder.tv_cancel.setVisibility(View.GONE);
	    	   holder.tv_add.setVisibility(View.VISIBLE);
	       }
	       else
	       {
	    	   // Removes any add listener a recycled view may still carry from when it was cell 0.
	    	   holder.iv_image.setOnClickListener(null);
	    	   // The file is decoded again on each bind, because only its path is stored.
	    	   holder.iv_image.setImageBitmap(BitmapFactory.decodeFile(datacontainer.get(position-1).imageName));
	    	   holder.tv_cancel.setVisibility(View.VISIBLE);
	    	   holder.tv_add.setVisibility(View.GONE);
	       }
	       holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// position is the cell index captured at bind time; minus one maps it to the list,
				// so cancel on cell 2 removes the second image, later images move up one place,
				// and the refresh rebinds every cell with its new position.
				datacontainer.remove(position-1);
				notifyDataSetChanged();
			}
		});
	       return convertView;
	     }
	   }
	   /**
	    * Caches the cancel label, the add label and the image of one grid cell so they are looked
	    * up once per inflated view.
	    */
	   static class ViewHolder
	   {
	    TextView tv_cancel;
	    TextView tv_add;
	    ImageView iv_image;
	     public ViewHolder(View view)
	     {
	    	tv_cancel =(TextView) view.findViewById(R.id.tv_cancel);
	    	tv_add =(TextView) view.findViewById(R.id.tv_add);
	    	iv_image =(ImageView) view.findViewById(R.id.iv_image);
	     }
	   }

}
