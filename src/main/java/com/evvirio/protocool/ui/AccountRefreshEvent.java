/*
 * Carries a JSON payload and a flag saying whether to redirect to buying. They start as null and
 * false and are set and read through plain accessors.
 */
package com.evvirio.protocool.ui;

import org.json.JSONObject;

public class AccountRefreshEvent {

    JSONObject data=null;
    boolean redirectBuy=false;

    public void setData(JSONObject info){
        this.data=info;
    }

    public JSONObject getData(){
        return this.data;
    }

    public void setRedirectToBuy(boolean redirect){
        this.redirectBuy=redirect;
    }

    public boolean willRedirectBuy(){
        return this.redirectBuy;
    }


}
