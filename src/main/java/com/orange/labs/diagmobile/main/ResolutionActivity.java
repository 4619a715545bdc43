/*
 * Base for resolution screens: a subclass sets mProblemId, and getProblemDevCode derives the dev
 * code from it through ProblemVO and caches it.
 */
package com.orange.labs.diagmobile.main;

import android.text.TextUtils;

import com.orange.labs.diagmobile.model.ProblemVO;

public abstract class ResolutionActivity extends ModelObserverActivity
{
    // the current problem id
    protected String mProblemId;

    // devcode of the current problem
    private String mProblemDevCode;
	
    public String getProblemId()
    {
        return mProblemId;
    }

    public String getProblemDevCode()
    {
        // The lookup repeats while the cached value is null or empty, so mProblemId must be set
        // before the first call.
        if (TextUtils.isEmpty(mProblemDevCode))
        {
            mProblemDevCode = ProblemVO.getProblemDevCode(this, mProblemId);
        }
        
        return mProblemDevCode;
    }
	
	protected abstract void updateView();
}
