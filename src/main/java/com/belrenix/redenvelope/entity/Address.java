/*
 * Holds child BaseEntity items in a list that starts empty; the setter keeps the caller's list
 * reference, so passing null there makes the getter return null.
 */
package com.belrenix.redenvelope.entity;

import java.util.ArrayList;

public class Address extends BaseEntity {

    private ArrayList<BaseEntity> mSubAddressList = new ArrayList<>();

    public void setSubAddressList(ArrayList<BaseEntity> addressList) {
        this.mSubAddressList = addressList;
    }

    public ArrayList<BaseEntity> getSubAddressList() {
        return mSubAddressList;
    }

}
