/*
 * Serializable holder for two BaseEntity lists and an amount string. The lists are public fields
 * and are also reached through getters and setters that hand out and store the same references.
 */
package com.belrenix.redenvelope.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InviteRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both lists start empty, so their getters return an empty list rather than null until a
     * setter stores null.
     */
    public List<BaseEntity> zhuli = new ArrayList<BaseEntity>();
    public List<BaseEntity> ticheng = new ArrayList<BaseEntity>();

    /**
     * Has no initializer, unlike the two lists, so it reads null until setAmount is called.
     */
    public String amount;


    public String  getAmount() {
        return amount;

    }

    public void setAmount(String amount){
        this.amount = amount;

    }

    public List<BaseEntity> getZhuli() {
        return zhuli;
    }

    public void setZhuli(List<BaseEntity> zhuli) {
        this.zhuli = zhuli;
    }

    public List<BaseEntity> getTicheng() {
        return ticheng;
    }

    public void setTicheng(List<BaseEntity> ticheng) {
        this.ticheng = ticheng;
    }
}
