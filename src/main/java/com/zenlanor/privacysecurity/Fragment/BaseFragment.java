/*
 * Base for these fragments. onCreateView inflates the layout that a subclass names in getLayoutId
 * and keeps it in mView for findViewById and setTitle. isFinishing and getApplicationContext
 * handle the case where the fragment is not attached to a live activity.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.mm.applock.R;

public abstract class BaseFragment extends SherlockFragment{
    
    protected View mView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null root means the root layout parameters from the XML are not applied against the
        // container.
        mView  = inflater.inflate(getLayoutId(), null);
        return mView;
    }
    
    /**
     * Returns null before onCreateView has run, so callers must not search for views earlier.
     */
    protected View findViewById(int resId) {
        if (mView!=null){
            return mView.findViewById(resId);
        }else{
            return null;
        }
    }
    
    public boolean isFinishing() {
        return getActivity()==null||getActivity().isFinishing();
    }
    
    /**
     * Returns null whenever the fragment is detached or its activity is finishing, so callers that
     * use the result directly need a live activity.
     */
    public Context getApplicationContext() {
        if (getActivity()!=null&&!isFinishing()) {
            return getActivity().getApplicationContext();
        } else {
            return null;
        }        
    };
    
    public abstract int getLayoutId();
    
    public void setTitle(int stringID) {
        TextView tx = (TextView) findViewById(R.id.action_bar_title_text);
        if (tx!=null) {
            tx.setText(stringID);
        }
    };
}
