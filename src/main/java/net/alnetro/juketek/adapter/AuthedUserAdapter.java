/*
 * Fills each item_authed_user row from an AuthedUser: the uid with a "UID: " prefix, the mobile
 * number, and a permission label chosen from the auth value.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.view.BaseListAdapter;
import net.alnetro.linkus.helper.view.ViewHolderHelper;
import net.alnetro.linkus.sdk.bean.AuthedUser;

public final class AuthedUserAdapter extends BaseListAdapter<AuthedUser>
{    
    public AuthedUserAdapter(Context context, List<AuthedUser> list)
    {
        super(context, list);
        
    }

    @Override
	public final View getView(int position, View convertView)
    {
    	View retView;
    	// A recycled row is refilled in place. Every field below must therefore be set on each
    	// call, or text left over from another user would remain.
    	if (convertView == null)
        {
    		retView = inflater.inflate(R.layout.item_authed_user, null);           
        } else
        {
        	retView = convertView;
        }
        AuthedUser user = getItem(position);
        ((TextView)ViewHolderHelper.get(retView, R.id.authed_uid)).setText("UID: " + user.uid);
        ((TextView)ViewHolderHelper.get(retView, R.id.authed_mobile)).setText(user.mobile);
        TextView authText = (TextView)ViewHolderHelper.get(retView, R.id.authed_auth);
        // Only auth equal to 2 shows the write label. Any other value, for example 0 or 1, falls
        // through to the read label.
        if (user.auth == 2)
        {
        	authText.setText(R.string.auth_write);
        } else
        {
        	authText.setText(R.string.auth_read);
        }
        return retView;
    }
}
