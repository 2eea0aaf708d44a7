/*
 * Turns the available phone types into at most two answer modes: pstn maps to 3 and every other
 * type maps to 2. It lists them as a single choice with curType ticked and passes the picked mode
 * number to the listener.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;

import com.sobot.callbase.model.PhoneType;
import com.sobot.telemarketing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 接听方式选择弹窗：sip / webrtc 为 App 接听（2），pstn 为手机接听（3）。
 */
public class SobotTMLoginTypeDialog extends SobotTMListDialog {

    private TypeListener listener;
    private int curType;
    private List<? extends PhoneType> phoneTypes;

    public SobotTMLoginTypeDialog(Activity activity, TypeListener listener, int curType, List<? extends PhoneType> phoneTypes) {
        super(activity, activity.getString(R.string.sobot_please_choose_answer_mode));
        this.listener = listener;
        this.curType = curType;
        this.phoneTypes = phoneTypes;
    }

    @Override
    protected void initData() {
        final List<Integer> types = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (PhoneType phoneType : phoneTypes) {
            // Example: the types sip, pstn, webrtc give types [2, 3] with names app and phone;
            // webrtc adds nothing because 2 is already listed.
            int type = "pstn".equals(phoneType.getPhoneType()) ? 3 : 2;
            // sip 与 webrtc 都是 App 接听，只列一次
            if (!types.contains(type)) {
                types.add(type);
                names.add(activity.getString(type == 3 ? R.string.sobot_phone : R.string.call_source_app));
            }
        }
        // indexOf returns -1 when curType is not among the offered modes, so no row is ticked; the
        // int is boxed, so the search is by value.
        setSingleChoice(names, types.indexOf(curType), new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                if (listener != null) {
                    // types maps the row position back to its mode number; for example, row 1 in
                    // the example above gives 3.
                    listener.setType(types.get((int) obj));
                }
            }
        });
    }

    public interface TypeListener {
        void setType(int type);
    }
}
