/*
 * Shows a bottom-sheet picker that walks a province, city and area hierarchy for one country and
 * reports the final choice through CityListener. initData builds the adapter, and requestData
 * loads the rows for the current level into the shared name list. Each tap either records the
 * choice, moves one level down and requests the next level, or finishes and dismisses. The strip
 * of chosen names lets the user step back one level at a time. A level that comes back empty ends
 * the selection early with whatever ids are held at that moment.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.placename.AreaModel;
import com.sobot.callbase.model.placename.CityModel;
import com.sobot.callbase.model.placename.ProvinceModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMCommonAdapter;
import com.sobot.telemarketing.api.SobotTMServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class SobotTMCityDialog extends SobotTMBottomDialog implements View.OnClickListener {
    private Activity activity;


    /**
     * These start as the caller's current selection, are overwritten as the user picks, and are
     * reported together. The provinceId, cityId and areaId for the level being loaded must be
     * non-null, because requestData calls equals on them.
     */
    private String countryId, provinceId, provinceName, cityId, cityName, areaId, areaName;
    private LinearLayout coustom_pop_layout;
    private LinearLayout sobot_negativeButton;
    private RecyclerView rv_list;
    /**
     * Holds the display names of the rows for the current level, in the same order as the matching
     * model list. Because of this, an adapter position is used directly as an index into
     * provinceList, cityList or areaList.
     */
    private List<String> list;
    private SobotTMCommonAdapter adapter;
    /**
     * Set to the position whose id equals the held id for the level being shown, or -1 when no row
     * matches.
     */
    private int selectIndex = -1;
    private CityListener listener;
    /**
     * Provinces are fetched once and then reused. Cities and areas are fetched again each time
     * their level is entered.
     */
    private List<ProvinceModel> provinceList;
    private List<CityModel> cityList;
    private List<AreaModel> areaList;
    private LinearLayout ll_level;
    private int level = 0;//0默认省，1 城市，2，县/区
    /**
     * When true and countryId is anything other than "101", the picker stops after a single
     * province choice.
     */
    private boolean isRegion;

    public SobotTMCityDialog(Activity context, String countryId, String provinceId, String provinceName,
                             String cityId, String cityName, String areaId, String areaName, CityListener listener, boolean isRegion) {
        super(context);
        this.isRegion = isRegion;
        this.activity = context;
        this.countryId = countryId;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.areaId = areaId;
        this.areaName = areaName;
        this.listener = listener;
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        areaList = new ArrayList<>();
        list = new ArrayList<>();
    }

    @Override
    protected int getLayout() {
        return R.layout.tm_dialog_select_city;
    }


    @Override
    protected View getDialogContainer() {
        if (coustom_pop_layout == null) {
            coustom_pop_layout = findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }

    /**
     * 设置子View
     */
    @Override
    protected void initView() {
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        ll_level = findViewById(R.id.ll_level);
        rv_list = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(layoutManager);
        sobot_negativeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // rv_list must already have been found by initView, because the adapter is attached to it
        // here.
        adapter = new SobotTMCommonAdapter(activity, list, selectIndex, new SobotTMItemOnClick() {
            @Override
            public void selectItem(Object obj) {
                // The adapter reports the tapped position boxed as an Object.
                int index = (int) obj;
                // In single-level mode the tapped province is reported with the unchanged city and
                // area values, and the dialog closes.
                if (isRegion && !"101".equals(countryId)) {
                    ProvinceModel pro = provinceList.get(index);
                    provinceId = pro.getProvinceId();
                    provinceName = pro.getProvinceName();
                    listener.selectCity(provinceId, provinceName, cityId, cityName, areaId, areaName);
                    dismiss();
                } else {
                    // Each branch checks the index against the model list for its level. If the
                    // models and the name list fall out of step, the tap is ignored instead of
                    // throwing.
                    if (level == 0) {
                        if (index < provinceList.size()) {
                            ProvinceModel pro = provinceList.get(index);
                            provinceId = pro.getProvinceId();
                            provinceName = pro.getProvinceName();
                            addLevelText(provinceName, level);
                            // Raising the level before requestData is what makes the next fetch
                            // load the children of the item just chosen.
                            level += 1;
                            requestData();
                        }
                    } else if (level == 1) {
                        if (index < cityList.size()) {
                            CityModel city = cityList.get(index);
                            cityId = city.getCityId();
                            cityName = city.getCityName();
                            addLevelText(cityName, level);
                            level += 1;
                            requestData();
                        }
                    } else if (level == 2) {
                        if (index < areaList.size()) {
                            AreaModel area = areaList.get(index);
                            areaId = area.getAreaId();
                            areaName = area.getAreaName();
                            // Picking an area is the only normal end of the three-level path.
                            listener.selectCity(provinceId, provinceName, cityId, cityName, areaId, areaName);
                            dismiss();
                        }
                    }
                }

            }
        });
        rv_list.setAdapter(adapter);
        requestData();
    }

    //添加已经选择的级别
    private void addLevelText(String text, int level) {
        // Each call appends one breadcrumb, so after a province and a city the strip holds two
        // views, at indexes 0 and 1.
        ll_level.setVisibility(View.VISIBLE);
        TextView textView = (TextView) View.inflate(activity, R.layout.tm_item_select_level, null);
        textView.setText(text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击之后返回上级数据，并删除上级数据后面的
                // Every breadcrumb steps back exactly one level, whichever one is tapped. For
                // example, from level 2 any tap moves to level 1, and levelLow removes the view at
                // index 1.
                SobotTMCityDialog.this.level--;
                levelLow();
            }
        });
        ll_level.addView(textView);
    }

    private void levelLow() {
        // At level 1 this removes the second breadcrumb. A negative level is clamped back to 0.
        if (level > 0) {
            ll_level.removeViewAt(level);
        } else {
            level = 0;
        }
        // Returning to provinces clears the whole strip and hides it.
        if (level == 0) {
            ll_level.removeAllViews();
            ll_level.setVisibility(View.GONE);
        }
        requestData();
    }

    private void requestData() {
        if (level == 0) {//查询省级数据
            // An empty cache means the first load. Later visits to level 0 rebuild the names from
            // the cached provinces without a network call.
            if (provinceList.size() == 0) {
                SobotTMServiceFactory.createZhiChiApi(activity).getProvinceListByCountryId(activity, countryId, new SobotResultCallBack<List<ProvinceModel>>() {
                    @Override
                    public void onSuccess(List<ProvinceModel> provinceModels) {
                        // Models are appended to the cache without clearing it first, which keeps
                        // it filled for later visits.
                        if (provinceModels != null && provinceModels.size() > 0) {
                            provinceList.addAll(provinceModels);
                            list.clear();
                            selectIndex = -1;
                            for (int i = 0; i < provinceModels.size(); i++) {
                                list.add(provinceModels.get(i).getProvinceName());
                                if (provinceId.equals(provinceModels.get(i).getProvinceId())) {
                                    selectIndex = i;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty province result at level 1 returns the held values
                            // unchanged. Otherwise the level is held at 0.
                            if (level == 1) {//没有数据时直接返回原来的数据
                                listener.selectCity(provinceId, provinceName, cityId, cityName, areaId, areaName);
                                dismiss();
                            } else {
                                level = 0;
                            }
                        }
                    }

                    // A failed province fetch leaves the list as it was.
                    @Override
                    public void onFailure(Exception e, String s) {

                    }
                });
            } else {
                list.clear();
                selectIndex = -1;
                for (int i = 0; i < provinceList.size(); i++) {
                    list.add(provinceList.get(i).getProvinceName());
                    if (provinceId.equals(provinceList.get(i).getProvinceId())) {
                        selectIndex = i;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (level == 1) {
            // Each visit re-requests the cities of the held provinceId, so returning from the area
            // level shows fresh data.
            SobotTMServiceFactory.createZhiChiApi(activity).getCityList(activity, provinceId, new SobotResultCallBack<List<CityModel>>() {
                @Override
                public void onSuccess(List<CityModel> cityModels) {
                    if (cityModels != null && cityModels.size() > 0) {
                        // The previous city models are replaced so that positions match the new
                        // name list.
                        cityList.clear();
                        cityList.addAll(cityModels);
                        list.clear();
                        selectIndex = -1;
                        for (int i = 0; i < cityModels.size(); i++) {
                            list.add(cityModels.get(i).getCityName());
                            if (cityId.equals(cityModels.get(i).getCityId())) {
                                selectIndex = i;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A province with no cities finishes immediately, reporting the province
                        // with the city and area values that were passed in.
                        listener.selectCity(provinceId, provinceName, cityId, cityName, areaId, areaName);
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {
                    // A failed fetch steps back one level, drops that breadcrumb and reloads the
                    // parent level, the same as tapping a breadcrumb.
                    level--;
                    levelLow();
                }
            });

        } else if (level == 2) {
            // Areas are keyed by the cityId chosen at level 1.
            SobotTMServiceFactory.createZhiChiApi(activity).getAreaList(activity, cityId, new SobotResultCallBack<List<AreaModel>>() {
                @Override
                public void onSuccess(List<AreaModel> areaModels) {
                    if (areaModels != null && areaModels.size() > 0) {
                        areaList.clear();
                        areaList.addAll(areaModels);
                        list.clear();
                        selectIndex = -1;
                        for (int i = 0; i < areaModels.size(); i++) {
                            list.add(areaModels.get(i).getAreaName());
                            if (areaId.equals(areaModels.get(i).getAreaId())) {
                                selectIndex = i;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A city with no areas finishes with the city just chosen and the original
                        // area values.
                        listener.selectCity(provinceId, provinceName, cityId, cityName, areaId, areaName);
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {
                    // A failed area fetch returns the user to the city list.
                    level--;
                    levelLow();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Only the negative button is routed here. Breadcrumbs and rows have their own listeners.
        if (v == sobot_negativeButton) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing only while showing, and catching any exception, means the repeated dismiss
        // calls from callbacks and buttons do nothing once the window is already gone.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives all six values in one call. Levels the user never reached keep the values given to
     * the constructor.
     */
    public interface CityListener {
        void selectCity(String provinceId, String provinceName,
                        String cityId, String cityName, String areaId, String areaName);
    }


}
