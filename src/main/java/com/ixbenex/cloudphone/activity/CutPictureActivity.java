/*
 * Shows an image whose URI string arrives in the "data" extra; when that extra is missing or empty
 * the ImageView is left unset.
 */
package com.ixbenex.cloudphone.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;

public class CutPictureActivity extends BasicActivity 
{  
	private ImageView image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_cut_picture);
	    image = (ImageView) findViewById(R.id.imageView);
	    
	    String userid = getIntent().getStringExtra("userid");
	    String data = getIntent().getStringExtra("data");
	    if (TextUtils.isEmpty(userid)) {
	    	String picName = userid + ".jpg";
	    }
	    
	    if (!TextUtils.isEmpty(data)) {
	    	// The extra is parsed as-is and the ImageView loads it from that URI.
	    	Uri mUri = Uri.parse(data);
		    image.setImageURI(mUri);
		}
	    
	}
}
