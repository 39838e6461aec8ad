/*
 * Keeps two static listener registries that live until each listener is removed. Adding appends
 * without checking for duplicates, so a listener added twice is called twice per send. Each send
 * method calls the registered listeners of its type in the order they were added.
 */
package com.norlario.utils;

import com.norlario.listener.ChangePersonalInformationListener;
import com.norlario.listener.OwnSendMessageListener;

import java.util.ArrayList;
import java.util.List;

public class CallBackUtil {

    private static List<ChangePersonalInformationListener> changePersonalInformationListenerList = new ArrayList<>();

    private static List<OwnSendMessageListener> ownSendMessageListenerList = new ArrayList<>();

    public static void addOwnSendMessageListener(OwnSendMessageListener ownSendMessageListener) {
        ownSendMessageListenerList.add(ownSendMessageListener);
    }

    public static void removeOwnSendMessageListener(OwnSendMessageListener ownSendMessageListener) {
        // remove(Object) drops only the first equal entry, so a listener added twice stays
        // registered once.
        if (ownSendMessageListenerList.contains(ownSendMessageListener)) {
            ownSendMessageListenerList.remove(ownSendMessageListener);
        }
    }

    public static void sendOwnSendMessageListenerList() {
        if (ownSendMessageListenerList.size() > 0) {
            for (OwnSendMessageListener ownSendMessageListeners : ownSendMessageListenerList) {
                ownSendMessageListeners.onOwnSendMessage();
            }
        }
    }


    public static void addChangePersonalInformationListenerList(ChangePersonalInformationListener changePersonalInformationListener) {
        changePersonalInformationListenerList.add(changePersonalInformationListener);
    }

    public static void removeChangePersonalInformationListenerList(ChangePersonalInformationListener changePersonalInformationListener) {
        if (changePersonalInformationListenerList.contains(changePersonalInformationListener)) {
            changePersonalInformationListenerList.remove(changePersonalInformationListener);
        }
    }

    public static void sendChangePersonalInformationListenerList() {
        if (changePersonalInformationListenerList.size() > 0) {
            for (ChangePersonalInformationListener changePersonalInformationListener : changePersonalInformationListenerList) {
                changePersonalInformationListener.onChangePersonalInformation();
            }
        }
    }
}
