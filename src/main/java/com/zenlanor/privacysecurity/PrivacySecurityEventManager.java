/*
 * Process-wide registry that maps an event tag to the observers registered for it, and calls them
 * in registration order when that tag is notified. Registering the same observer twice for one tag
 * keeps one entry, and a tag whose last observer leaves is dropped from the map.
 */
package com.zenlanor.privacysecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacySecurityEventManager {
    
    public static final String EVENT_TAG_SECRET_FILE_SCAN = "scan_secret";
    private static PrivacySecurityEventManager manager;
    private Map<String, List<PrivacySecurityEventObserver>> observers = new HashMap<String, List<PrivacySecurityEventObserver>>();
    
    /**
     * Created on the first call, without locking.
     */
    public static PrivacySecurityEventManager getIns() {
        if (manager == null) {
            manager = new PrivacySecurityEventManager();
        }
        return manager;
    }
    
    private PrivacySecurityEventManager() {
        
    }
    
    public void registObserver(String eventTag, PrivacySecurityEventObserver observer) {
        List<PrivacySecurityEventObserver> ol = observers.get(eventTag);
        if (ol == null) {
            ol = new ArrayList<PrivacySecurityEventManager.PrivacySecurityEventObserver>();
            observers.put(eventTag, ol);
        }
        if (!ol.contains(observer)) {
            ol.add(observer);
        }
    }

    /**
     * Removing the last observer deletes the tag's list, so notifyEvent then finds nothing for
     * that tag.
     */
    public void unregistObserver(String eventTag, PrivacySecurityEventObserver observer) {
        List<PrivacySecurityEventObserver> ol = observers.get(eventTag);
        if (ol != null && ol.contains(observer)) {
            ol.remove(observer);
            if (ol.size() == 0) {
                observers.remove(eventTag);
            }
        }
    };
    
    /**
     * A tag with no observers does nothing; each observer runs on the calling thread.
     */
    public void notifyEvent(String eventTag) {
        List<PrivacySecurityEventObserver> ol = observers.get(eventTag);
        if (ol != null) {
            for (int i = 0; i < ol.size(); i++) {
                ol.get(i).onEvent(eventTag);
            }
        }
    };
    
    public static interface PrivacySecurityEventObserver {
        public void onEvent(String eventTag);
    }
}
