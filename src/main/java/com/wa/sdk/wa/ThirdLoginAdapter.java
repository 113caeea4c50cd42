/*
 * Shows a list of login channels as clickable tiles in a RecyclerView and reports the chosen
 * WASdkLoginType to one listener. Items are appended through addLoginType. Each bind uses a
 * bundled icon for known platforms, or else a remote logo with a spinner, and falls back to the
 * text name if that load fails. The listener is read at bind time and handed to the holder, so a
 * listener set after rows are bound only reaches rows bound later.
 */
package com.wa.sdk.wa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginAdapter extends RecyclerView.Adapter<ThirdLoginAdapter.LoginTypeViewHolder> {

    /**
     * Backing list in insertion order. getLoginTypes hands out this same list, so changes made
     * through it show up in getItemCount and in binding.
     */
    private final List<WASdkLoginType> loginTypes = new ArrayList<>();
    private ThirdLoginAdapter.LoginTypeClickListener listener;

    public ThirdLoginAdapter() {
    }

    public void setListener(LoginTypeClickListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return loginTypes.isEmpty();
    }

    @Override
    public int getItemCount() {
        return loginTypes.size();
    }

    /**
     * Null entries are dropped, so onBindViewHolder never binds a null item. No notify call is
     * made here, so items added after the list is displayed appear only once the adapter is
     * refreshed.
     */
    public void addLoginType(WASdkLoginType loginType) {
        if (loginType == null) {
            return;
        }
        loginTypes.add(loginType);
    }

    @Override
    public void onBindViewHolder(@NonNull LoginTypeViewHolder holder, int position) {
        WASdkLoginType item = loginTypes.get(position);
        holder.bind(item, listener);
    }

    @NonNull
    @Override
    public LoginTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wa_sdk_item_third_login_rect, parent, false);
        return new LoginTypeViewHolder(view);
    }

    public List<WASdkLoginType> getLoginTypes() {
        return loginTypes;
    }

    public static class LoginTypeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final ProgressBar progressBar;

        public LoginTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.wa_sdk_iv_icon);
            nameView = itemView.findViewById(R.id.wa_sdk_tv_name);
            progressBar = itemView.findViewById(R.id.wa_sdk_pb_progress);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        public void bind(final WASdkLoginType loginType, final ThirdLoginAdapter.LoginTypeClickListener listener) {
            Context context = itemView.getContext();
            String channel = loginType.getPlatform();
            String iconUrl = loginType.getLogoUrl();
            int localIconRes = getIconRes(channel);
            // Zero from getIconRes means there is no bundled icon for this platform. A nonzero id
            // shows the icon at once; otherwise the icon slot stays INVISIBLE and the spinner
            // shows until the image callback decides.
            final boolean haveIconRes = localIconRes != 0;
            if (haveIconRes) {
                iconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.INVISIBLE);
            }

            String displayName = WASdkProperties.getInstance().getChannelDisplayName(channel);
            nameView.setText(displayName);

            ImageUtils.ImageLoadCallback imageCallback = new ImageUtils.ImageLoadCallback() {
                @Override
                public void fail(Exception e) {
                    if (haveIconRes) {
                        iconView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.GONE);
                    } else {
                        iconView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void success() {
                    iconView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                }
            };
            // Known platforms pass their bundled drawable to the loader together with the logo
            // URL, while other platforms pass only the URL.
            if (haveIconRes) {
                ImageUtils.loadImage(context, iconUrl, localIconRes, iconView, imageCallback);
            } else {
                ImageUtils.loadImage(context, iconUrl, iconView, imageCallback);
            }

            Drawable background = itemView.getResources().getDrawable(R.drawable.wa_sdk_ripple_login_dialog_btn);
            itemView.setBackground(background);

            // Every bind creates a new listener, and with it a fresh lastClickTime, so the
            // one-second window resets when a holder is rebound. Example: clicks at elapsed 5000
            // ms and 5600 ms deliver once, since 600 is under 1000. A further click at 6100 ms
            // delivers again, because 6100 minus 5000 is 1100.
            itemView.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // ignore repeated clicks within one second
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    listener.onLoginTypeClick(loginType);
                }
            });
        }

        /**
         * Matches the platform string exactly and case-sensitively. Only FACEBOOK, GOOGLE and
         * GUEST have bundled icons; any other value returns 0.
         */
        private int getIconRes(String channel) {
            switch (channel) {
                case "FACEBOOK":
                    return R.drawable.ic_login_facebook;
                case "GOOGLE":
                    return R.drawable.ic_login_google;
                case "GUEST":
                    return R.drawable.ic_login_guest;
                default:
                    return 0;
            }
        }
    }

    public interface LoginTypeClickListener {

        void onLoginTypeClick(WASdkLoginType loginType);
    }
}
