package com.cyrotia.audioguide.data.permission;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;

public class PermissionWrapper extends Activity{
	static final int REQ_CODE_PERMISSIONS = 1;

	/**
	 * Used to check currently granted permissions and to ask for permissions if needed;
	 * the result is passed to the PermissionRequestListener
	 */
	private Context context;
	private String[] permissions;
	private PermissionRequestListener listener;

	public PermissionWrapper(Context context, String[] permissions) {
		// When any permission is missing, request() asks through this context only if it is an Activity.
		this.context = context == null ? AGApplication.instance : context;
		this.permissions = permissions;
	}
	
	/**
	 * True only when every permission is granted; an empty array counts as granted.
	 */
	private boolean arePermissionsGranted(String[] permissions) {
		for ( String perm : permissions )
			if ( ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED )
				return false;		
		return true;
	}
	
	// Callback with the request from calling requestPermissions(...)
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Make sure it's our original request
		if (requestCode == REQ_CODE_PERMISSIONS) {
			ArrayList<String> granted = new ArrayList<String>();
			ArrayList<String> denied = new ArrayList<String>();
			for ( int i = 0; i < permissions.length; i ++ ) {
				// An empty grantResults marks every permission as denied.
				if ( grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED )
					granted.add(permissions[i]);
				else
					denied.add(permissions[i]);
			}
			// Exactly one callback fires: all granted, none granted, or a mix that reports both
			// lists.
			if ( denied.size() == 0 )
				listener.onPermissionsGranted();
			else if ( granted.size() == 0 )
				listener.onPermissionsDenied();
			else 
				listener.onPermissionsPartiallyGranted(denied, granted);
		}
	}
	
	/**
	 * The listener is saved before asking so onRequestPermissionsResult can report to it; if
	 * everything is already granted, it is called at once.
	 */
	public void request(PermissionRequestListener listener) {
		// Save permission request listener
		this.listener = listener;

		boolean check = context instanceof AGActionBarActivity;
		
		// We don't have permission yet
		if ( !arePermissionsGranted(permissions) ) {
			// The system answers the context activity, not this wrapper; an AGActionBarActivity hands the answer to the listener
			if ( check && listener != null )
				((AGActionBarActivity) this.context).requestPermissionsIfNeeded(permissions, listener);
			else if ( this.context instanceof Activity )
				ActivityCompat.requestPermissions((Activity) this.context, permissions, REQ_CODE_PERMISSIONS);
			else if ( listener != null )
				listener.onPermissionsDenied();
		}
		// We already have permission. Continue on
		else if ( listener != null )
			listener.onPermissionsGranted();
	}
}
