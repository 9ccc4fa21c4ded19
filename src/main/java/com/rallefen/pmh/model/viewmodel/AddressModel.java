/*
 * Carries an address id and its address text as public string fields in a serializable holder with
 * no accessors.
 */
package com.rallefen.pmh.model.viewmodel;

import java.io.Serializable;

import unnamed.BaseDataModel;

public class AddressModel extends BaseDataModel implements Serializable{
    private static final long serialVersionUID = 1L;
    public String AddressId;//地址id
    public String Address;//具体地址
}
