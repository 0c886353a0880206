/*
 * Personal-centre dialog showing the user's id and name, a grid of server-configured icon pages
 * and fixed entry buttons. The icon list and its adapter are static: onCreateView installs a new
 * adapter and calls getIcon, whose callback replaces the shared list and notifies the adapter if
 * one is still set, and onDestroyView clears the adapter. The cached list therefore shows at once
 * on reopening and is refreshed behind it. Entry buttons share one listener that dispatches on the
 * view id.
 */
package com.telrotia.hssdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.entity.GameIcon;
import com.telrotia.hssdk.entity.HSUserInfo;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心：账号信息、后台配置的图标页面，以及公告、钱包、红包、客服、注销、退出入口。
 */
public class GameDialogFragment extends MyDiagFragment {
    /**
     * Icons of the last successful fetch; kept across openings of the dialog.
     */
    private static final List<GameIcon.Icon> icons = new ArrayList<>();
    /**
     * Adapter of the shown dialog, null while it is not shown.
     */
    private static BaseAdapter iconAdapter;

    /**
     * Re-fetches the icons and refreshes the shown list. Type 2 is a silent refresh (failures are
     * not shown); other types report failures as the usual toasts.
     */
    public static void getIcon(final int type) {
        HttpUtil.url(Constant.GET_ICON_LIST)
                .add("appId", HSSDK.getAppid())
                .post(new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        // A null parse result leaves the list cleared and empty.
                        List<GameIcon.Icon> list = new Gson().fromJson(data, new TypeToken<List<GameIcon.Icon>>() {
                        }.getType());
                        // Cleared and refilled in place since the field is final and the adapter
                        // reads this same list.
                        icons.clear();
                        if (list != null) {
                            icons.addAll(list);
                        }
                        // The adapter is null when no dialog is showing; the fetched icons are
                        // still kept for the next opening.
                        if (iconAdapter != null) {
                            iconAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(String errCode, String errMessage, String data) {
                        if (type != 2) {
                            super.onFailed(errCode, errMessage, data);
                        }
                    }
                });
    }

    /**
     * True for a non-empty string of ASCII digits only.
     */
    public static boolean isNumeric(String str) {
        // matches() tests the whole string, so "12a" and "-1" are false while "007" is true.
        return str != null && str.matches("[0-9]+");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is returned, since a window feature must be set before the
        // dialog's content is.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "fragment_game_dialog"), container, false);
        HSUserInfo user = HSUserInfo.getCurrentUser();
        ((TextView) find(view, "uid")).setText("UID：" + user.getUid());
        ((TextView) find(view, "username")).setText(user.getUserName());

        GridView iconList = (GridView) find(view, "icon_list");
        iconAdapter = new IconAdapter();
        iconList.setAdapter(iconAdapter);
        iconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the static list directly, which holds because the adapter
                // counts and draws the same list.
                GameIcon.Icon icon = icons.get(position);
                new MyDialogWebViewAct().showAllowingStateLoss(getFragmentManager(), "", icon.getUrl(), icon);
            }
        });
        // Type 1 refresh: failures are reported through the default handling.
        getIcon(1);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntryClick(v.getId());
            }
        };
        // close and every id not matched in onEntryClick end in dismiss().
        for (String name : new String[]{"close", "account_info", "notice", "wallet", "red_packet", "kefu", "logout", "exit"}) {
            find(view, name).setOnClickListener(listener);
        }
        return view;
    }

    private void onEntryClick(int id) {
        if (id == idOf("account_info")) {
            startActivity(new Intent(getActivity(), AccountInfoActivity.class));
        } else if (id == idOf("notice")) {
            startActivity(new Intent(getActivity(), PublicActivity.class));
        } else if (id == idOf("wallet")) {
            startActivity(new Intent(getActivity(), WalletAct.class));
        } else if (id == idOf("red_packet")) {
            new RedPacketPage().show(getFragmentManager(), "redPacket");
        } else if (id == idOf("kefu")) {
            startActivity(new Intent(getActivity(), HSFrameAct.class));
        } else if (id == idOf("logout")) {
            HSSDK.logout();
            dismiss();
        } else if (id == idOf("exit")) {
            // The exit callback is optional; the dialog is dismissed whether or not one is
            // registered.
            if (HSSDK.getHssdkCallBack() != null) {
                HSSDK.getHssdkCallBack().onExitBtnClick();
            }
            dismiss();
        } else {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a later getIcon response does not notify the adapter of a destroyed view.
        iconAdapter = null;
    }

    private int idOf(String name) {
        // Layout ids are resolved by name at run time, through the application context, on each
        // call.
        return ResourceUtil.getId(getActivity().getApplicationContext(), name);
    }

    private View find(View view, String name) {
        return view.findViewById(idOf(name));
    }

    /**
     * Draws one grid cell per entry of the static icon list, reusing convertView when given.
     */
    private class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        ResourceUtil.getLayoutId(parent.getContext(), "fragment_game_dialog_item"), parent, false);
            }
            GameIcon.Icon icon = icons.get(position);
            ((TextView) find(convertView, "name")).setText(icon.getName());
            // Glide loads the icon's image address into the cell's image view.
            Glide.with(parent.getContext()).load(icon.getIcon()).into((ImageView) find(convertView, "icon"));
            return convertView;
        }
    }
}
