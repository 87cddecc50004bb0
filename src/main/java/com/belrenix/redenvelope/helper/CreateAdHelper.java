/*
 * Builds the fixed list of ad reach ranges offered when creating an ad, and turns a JSON string
 * into an AdRedDetail. Both methods are static and keep no state; the range list is built fresh on
 * each call, so a caller may change it without affecting later calls. Parsing is all-or-nothing:
 * if any expected key is absent, the caller gets null rather than a partly filled detail.
 */
package com.belrenix.redenvelope.helper;

import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.AdRedDetail;
import com.belrenix.redenvelope.entity.BaseEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAdHelper {
    /**
     * 获取广告到达范围的数据
     *
     * @return
     */
    public static ArrayList<BaseEntity> getDistanceData() {
        // Ten entries are added in a fixed order with ids "0" to "9", so each entry's list
        // position equals its id; entry 0 means no distance limit.
        ArrayList<BaseEntity> mDistanceList = new ArrayList<BaseEntity>();
        BaseEntity base0 = new BaseEntity();
        base0.setId("0");
        base0.setName("不限");
        base0.setRemark("不限");
        // Time holds the range in kilometres as a decimal string, with "0" for no limit; for
        // example 500 m is "0.5" and 1 km is "1.00".
        base0.setTime("0");
        mDistanceList.add(base0);
        BaseEntity base1 = new BaseEntity();
        base1.setId("1");
        base1.setName("100米");
        base1.setRemark("距离当前位置100米可见");
        base1.setTime("0.1");
        mDistanceList.add(base1);
        BaseEntity base2 = new BaseEntity();
        base2.setId("2");
        base2.setName("200米");
        base2.setRemark("距离当前位置200米可见");
        base2.setTime("0.2");
        // Entry 2 is the only one that also sets a price; the other entries leave price at
        // whatever BaseEntity starts with.
        base2.setPrice("200m");
        mDistanceList.add(base2);
        BaseEntity base3 = new BaseEntity();
        base3.setId("3");
        base3.setName("500米");
        base3.setRemark("距离当前位置500米可见");
        base3.setTime("0.5");
        mDistanceList.add(base3);
        BaseEntity base4 = new BaseEntity();
        base4.setId("4");
        base4.setName("1千米");
        base4.setRemark("距离当前位置1千米可见");
        base4.setTime("1.00");
        mDistanceList.add(base4);
        BaseEntity base5 = new BaseEntity();
        base5.setId("5");
        base5.setName("2千米");
        base5.setRemark("距离当前位置2千米可见");
        base5.setTime("2.00");
        mDistanceList.add(base5);
        BaseEntity base6 = new BaseEntity();
        base6.setId("6");
        base6.setName("5千米");
        base6.setRemark("距离当前位置5千米可见");
        base6.setTime("5.00");
        mDistanceList.add(base6);
        BaseEntity base7 = new BaseEntity();
        base7.setId("7");
        base7.setName("10千米");
        base7.setRemark("距离当前位置10千米可见");
        base7.setTime("10.00");
        mDistanceList.add(base7);
        BaseEntity base8 = new BaseEntity();
        base8.setId("8");
        base8.setName("20千米");
        base8.setRemark("距离当前位置20千米可见");
        base8.setTime("20.00");
        mDistanceList.add(base8);
        BaseEntity base9 = new BaseEntity();
        base9.setId("9");
        base9.setName("50千米");
        base9.setRemark("距离当前位置50千米可见");
        base9.setTime("50.00");
        mDistanceList.add(base9);
        return mDistanceList;
    }

    /**
     * 配置数据
     *
     * @param superaddition
     * @return
     */
    public static AdRedDetail setSuperadditionData(String superaddition) {
        AdRedDetail mDetail = new AdRedDetail();
        try {
            // Every field is read with getString, which throws JSONException when a key is absent.
            // A single missing key therefore jumps to the catch block and the method returns null.
            // The same happens when superaddition is not a valid JSON object.
            JSONObject rootObject = new JSONObject(superaddition);
            mDetail.setTypeId(rootObject.getString("type"));
            mDetail.setProvince(rootObject.getString("province"));
            mDetail.setCity(rootObject.getString("city"));
            mDetail.setDistance(rootObject.getString("range"));
            mDetail.setTitle(rootObject.getString("title"));
            mDetail.setContent(rootObject.getString("content"));
            mDetail.setPic(rootObject.getString("cover_img_url"));
            // img_url is a comma-separated list. Each non-empty piece gets Constants.NEW_IMG_URL
            // as a prefix and is appended to the detail's pics list. For example "a.jpg,,b.jpg"
            // adds two entries and "" adds none.
            String imgUrls = rootObject.getString("img_url");
            if (!imgUrls.equals("")) {
                String[] splitStr = imgUrls.split(",");
                if (splitStr != null && splitStr.length > 0) {
                    for (int i = 0; i < splitStr.length; i++) {
                        if (!splitStr[i].equals("")) {
                            mDetail.getPics().add(Constants.NEW_IMG_URL + splitStr[i]);
                        }
                    }
                }
            }
            mDetail.setPrice(rootObject.getString("price"));
            mDetail.setNum(rootObject.getString("everyday_count"));
            mDetail.setDays(rootObject.getString("day_count"));
            mDetail.setShowTime(rootObject.getString("delay_seconds"));
            mDetail.setTime(rootObject.getString("time"));
            mDetail.setIsReceipt(rootObject.getString("is_need_receipt"));
            mDetail.setForwarding_packages_id(rootObject.getString("forwarding_packages_id"));
            mDetail.setFormula_multiple(rootObject.getString("formula_multiple"));
            mDetail.setStart_time(rootObject.getString("start_time"));
            mDetail.setEnd_time(rootObject.getString("end_time"));
            mDetail.setFight_package_id(rootObject.getString("fight_package_id"));
            mDetail.setFight_multiple(rootObject.getString("fight_multiple"));
            return mDetail;
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must check for null, because a failure discards every field already read
            // into mDetail.
            return null;
        }
    }
}
