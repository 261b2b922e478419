/*
 * Shows an account's avatar and nickname as a preference row. bindAccount reads the avatar URL and
 * user name from the AccountManager user data of the given account. When no nickname is stored it
 * uses the account name instead, then calls notifyChanged so the row is bound again.
 * onBindViewHolder copies those cached fields into the layout's views. bindAccount must therefore
 * run first for account data to appear; before that the avatar shows the default image and the
 * nickname view is given null.
 */
package com.miui.newmidrive.ui.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.newmidrive.R;

import app.log.Logger;

import app.util.ImageLoader;

public class AccountInfoPreference extends Preference {
    /**
     * Kept from the constructor for the account service lookup in bindAccount and for image
     * loading on bind.
     */
    private Context context;
    private String avatarUrl;
    private String nickName;

    public AccountInfoPreference(Context context) {
        super(context);
        init(context);
    }

    public AccountInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setLayoutResource(R.layout.preference_account_info);
    }

    public void bindAccount(Account account) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        avatarUrl = accountManager.getUserData(account, "acc_avatar_url");
        nickName = accountManager.getUserData(account, "acc_user_name");
        Logger.log("mNickName = " + nickName + ", mUserAvatarUrl = " + avatarUrl);
        // An empty or missing nickname falls back to the account name, so the row shows that name
        // instead of nothing.
        if (TextUtils.isEmpty(nickName)) {
            nickName = account.name;
        }
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Each view is looked up by id on every bind and is skipped when the layout has no view
        // with that id.
        ImageView avatarView = (ImageView) holder.itemView.findViewById(R.id.user_avatar);
        if (avatarView != null) {
            // A null or empty URL skips the loader and sets the default avatar directly; the same
            // default drawable is also passed to the loader.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadCircleImage(context, avatarView, avatarUrl, R.drawable.default_avatar);
            } else {
                avatarView.setImageResource(R.drawable.default_avatar);
            }
        }
        TextView nickNameView = (TextView) holder.itemView.findViewById(R.id.nick_name);
        if (nickNameView != null) {
            nickNameView.setText(nickName);
        }
        TextView idNumView = (TextView) holder.itemView.findViewById(R.id.id_num);
        if (idNumView != null) {
            idNumView.setText(R.string.account_info_desc);
        }
    }
}
