/*
 * Picker for a cascade field. The option names appear as a single-choice list with the checked
 * option ticked. On a pick, the checked flags are reset so that only the chosen item stays
 * checked, and a one-element list holding that item goes to itemOnClick.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;

import com.sobot.common.model.SobotCusFieldDataInfoList;

import java.util.ArrayList;
import java.util.List;

/**
 * 级联字段的选择弹窗。数据项不带上下级关系，所以只有一级：点选一项后回传只含该项的 List。
 */
public class SobotTMCusJilianDialog extends SobotTMListDialog {

    private List<SobotCusFieldDataInfoList> data;
    private SobotTMItemOnClick itemOnClick;

    public SobotTMCusJilianDialog(Activity activity, String title, List<SobotCusFieldDataInfoList> data, SobotTMItemOnClick itemOnClick) {
        super(activity, title);
        this.data = data;
        this.itemOnClick = itemOnClick;
    }

    @Override
    protected void initData() {
        List<String> names = new ArrayList<>();
        int selectIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            names.add(data.get(i).getDataName());
            // If several items are checked the last one is ticked; if none are, selectIndex stays
            // -1 and no row is ticked.
            if (data.get(i).isChecked()) {
                selectIndex = i;
            }
        }
        setSingleChoice(names, selectIndex, new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                int index = (int) obj;
                List<SobotCusFieldDataInfoList> result = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    // Every other option is unchecked, so the data holds at most one checked item
                    // the next time the dialog opens.
                    data.get(i).setChecked(i == index);
                }
                result.add(data.get(index));
                if (itemOnClick != null) {
                    itemOnClick.selectItem(result);
                }
            }
        });
    }
}
