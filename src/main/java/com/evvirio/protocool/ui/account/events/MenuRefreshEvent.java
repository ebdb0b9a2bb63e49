package com.evvirio.protocool.ui.account.events;

public class MenuRefreshEvent {
    //used to refresh menu fragments
}
