package com.orange.labs.diagmobile.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.utils.Formatter;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Model extends Observable
{
    static final String TAG = "DGM_Model";

    private static Model instance = null;

    private Context mContext;
    private Lock mProblemsLock;
    /* key : problem code (string), value : data from problem */
    private HashMap<String, ProblemVO> mProblems;
    private Boolean mIsDeviceRooted;
    private int mDeviceTestInProgressCount;
    private long mLastTestTime;
    private String mCommercialManufacturer;
    private String mCommercialModel;
    private ArrayList<String> mDiagCodePriorityList;

    public BatteryStateVO batteryStateVO;
    public ConnectivityStateVO connectivityStateVO;
    public DisplayStateVO displayStateVO;
    public ApplicationsStateVO applicationsStateVO;
    public Formatter formatter;
    public MemoryStateVO memoryStateVO;

    Model(Context context)
    {
        mProblemsLock = new ReentrantLock();
        mIsDeviceRooted = null;
        mDeviceTestInProgressCount = 0;
        // Until resetLastTestTime() is called, the last test time is the moment the model was
        // created.
        mLastTestTime = new Date().getTime();
        mCommercialManufacturer = null;
        mCommercialModel = null;
        mDiagCodePriorityList = null;

        mContext = context;
        formatter = new Formatter(mContext);
        mProblems = new HashMap<>();
        batteryStateVO = new BatteryStateVO();
        applicationsStateVO = new ApplicationsStateVO();
        memoryStateVO = new MemoryStateVO();
        displayStateVO = new DisplayStateVO();
        connectivityStateVO = new ConnectivityStateVO();

        try
        {
            // If the resource cannot be read, the list stays null and
            // getPrioritizedProblemDiagCode skips the priority lookup.
            mDiagCodePriorityList =  new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.code_diag_priority)));
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Impossible to initiate the diagnostic codes priority list : " + ex);
        }
        // mProblems starts empty, so every entry already in the history is marked resolved when
        // the model is created.
        DgmApi.getDgmApi(mContext).historyMarkAllResolved();
    }

    /**
     * Signals that a diagnostic verification has started in the app
     */
    public void incrementDeviceTestInProgress()
    {
        Log.i(TAG, "incrementDeviceTestInProgress() : new value = " + (mDeviceTestInProgressCount + 1));
        // Observers are notified only when the count goes from 0 to 1, so nested or parallel
        // checks raise a single notification. Each increment needs a matching decrement, or the 1
        // to 0 notification never fires.
        if (++mDeviceTestInProgressCount == 1)
            setChangedAndNotify();
    }

    /**
     * Signals that a diagnostic verification is finished in the app
     */
    public void decrementDeviceTestInProgress()
    {
        Log.i(TAG, "decrementDeviceTestInProgress() : new value = " + (mDeviceTestInProgressCount - 1));
        // Notifies only on the step from 1 to 0, which is when areDeviceTestsInProgress() turns
        // false.
        if (--mDeviceTestInProgressCount == 0)
            setChangedAndNotify();
    }

    /**
     * Returns true if a diagnosis is in progress into the app
     *
     * @return True if a diagnosis is in progress into the app
     */
    public boolean areDeviceTestsInProgress()
    {
        return mDeviceTestInProgressCount > 0;
    }

    /**
     * Returns true if a diagnosis is in progress into the SDK or App
     *
     * @return True if a diagnosis is in progress into the SDK or App
     */
    public boolean areTestsInProgress()
    {
        boolean someTestsInProgressInSdk = DgmModel.getInstance(mContext).areTestsInProgress();
        return someTestsInProgressInSdk || areDeviceTestsInProgress();
    }

    /**
     * Resets the time of the last test
     */
    public void resetLastTestTime()
    {
        mLastTestTime = new Date().getTime();
    }

    /**
     * Returns the last test time
     *
     * @return The last test time
     */
    public long getLastTestTime()
    {
        return mLastTestTime;
    }

    /**
     * Returns true if the device is rooted
     *
     * @return True if the device is rooted
     */
    public boolean isDeviceRooted()
    {
        // mIsDeviceRooted stays null until setDeviceRooted is called.
        return SystemUtil.areBooleanEquals(mIsDeviceRooted, true);
    }

    /**
     * Sets the device root status
     *
     * @param isRooted True if the device is rooted
     */
    public void setDeviceRooted(boolean isRooted)
    {
        // Once set, the root status is used by isDevicePartEnabled and by the rooted diag code
        // choice.
        mIsDeviceRooted = isRooted;
    }

    /**
     * Returns true if the SDK service part must be displayed
     * @return True if the SDK service part must be displayed
     */
    public boolean isServicePartEnabled()
    {
        return DgmModel.getInstance(mContext).isServicePartEnabled();
    }

    /**
     * Returns true if the SDK device part must be displayed
     * @return True if the SDK device part must be displayed
     */
    public boolean isDevicePartEnabled()
    {
        DgmModel dgmModel = DgmModel.getInstance(mContext);
        // With an operator SIM card the device part is always shown. With the ROM check alone it
        // is shown only when the device is not known to be rooted.
        return dgmModel.isOrangeSimCard() || (dgmModel.isRomOrange() && !isDeviceRooted());
    }


    /**
     * Sets the commercial name of the device
     *
     * @param manufacturer Commercial manufacturer of the device
     * @param model        Commercial model of the device
     */
    public void setCommercialInfo(String manufacturer, String model)
    {
        mCommercialManufacturer = manufacturer;
        mCommercialModel = model;
    }

    /**
     * Returns the commercial full name of the device
     *
     * @return The commercial full name of the device
     */
    public String getCommercialFullName()
    {
        // Falls back to the Build values per part, so either half may come from setCommercialInfo
        // and the other from Build.
        return getCommercialManufacturer() + " " + getCommercialModel();
    }

    /**
     * Returns the commercial manufacturer of the device
     *
     * @return The commercial manufacturer of the device
     */
    public String getCommercialManufacturer()
    {
        String commercialManufacturer;
        // A non-empty value from setCommercialInfo always takes precedence over the Build values.
        if (!TextUtils.isEmpty(mCommercialManufacturer))
            commercialManufacturer = mCommercialManufacturer;
        else
        {
            // These two Build.MANUFACTURER values are mapped to their commercial names; any other
            // value is only capitalized.
            if ("LGE".equals(Build.MANUFACTURER))
                commercialManufacturer = "LG";
            else if ("TCT".equals(Build.MANUFACTURER))
                commercialManufacturer = "Alcatel";
            else
            {
                commercialManufacturer = Build.MANUFACTURER; // Set the first letter to capital (as commercial manufacturers do)
                // Only the first letter is capitalized, and only for names of two or more
                // characters: "samsung" becomes "Samsung", while a single letter stays as is.
                if (!TextUtils.isEmpty(commercialManufacturer) && commercialManufacturer.length() >= 2)
                    commercialManufacturer = commercialManufacturer.substring(0, 1).toUpperCase(Locale.getDefault()) + commercialManufacturer.substring(1);
            }
        }
        return commercialManufacturer;
    }

    /**
     * Returns the commercial model of the device
     *
     * @return The commercial model of the device
     */
    public String getCommercialModel()
    {
        String commercialModel;
        if (!TextUtils.isEmpty(mCommercialModel))
        {
            commercialModel = mCommercialModel;
        }
        else
        {
            commercialModel = Build.MODEL;
            // Control Build.MODEL filled like "Manufacturer Model"
            // If yes -> remove the manufacturer and the space (in this case, the real model is hidden in Build.MODEL)
            if (!TextUtils.isEmpty(commercialModel) && commercialModel.startsWith(Build.MANUFACTURER + " ")
            && commercialModel.length() > Build.MANUFACTURER.length() + 1)
            {
                commercialModel = commercialModel.substring(Build.MANUFACTURER.length() + 1);
            }
        }
        return commercialModel;
    }

    /**
     * Updates the data from the storage overview
     * @param internalTotal byte long
     * @param internalFree byte long
     * @param externalTotal byte long
     * @param externalFree byte long
     * @param externalState external state
     * @param isRemovableStorageExist is external exists and removable
     * @param removableTotal byte long
     * @param removableFree byte long
     * */
    public void updateStorageInfoData(long internalTotal, long internalFree, long externalTotal, long externalFree, MemoryStateVO.ExternalState externalState, boolean isRemovableStorageExist, long removableTotal, long removableFree)
    {
        // Both totals at 0 or more means separate internal and external storage. Only internal at
        // 0 or more means mixed storage built from the internal values. Otherwise the external
        // values become the mixed ones. Fields that do not apply are set to -1 and UNMOUNTED.
        if (internalTotal >= 0 && externalTotal >= 0)
        {
            // Separate internal and external storages
            memoryStateVO.mixedFree = -1;
            memoryStateVO.mixedTotal = -1;
            memoryStateVO.mixedState = MemoryStateVO.ExternalState.UNMOUNTED;
            memoryStateVO.internalFree = internalFree;
            memoryStateVO.internalTotal = internalTotal;
            memoryStateVO.externalFree = externalFree;
            memoryStateVO.externalTotal = externalTotal;
            memoryStateVO.externalState = externalState;
        }
        else if (internalTotal >= 0)
        {
            // Mixed storage
            memoryStateVO.mixedFree = internalFree;
            memoryStateVO.mixedTotal = internalTotal;
            memoryStateVO.mixedState = MemoryStateVO.ExternalState.MOUNTED;
            memoryStateVO.internalFree = -1;
            memoryStateVO.internalTotal = -1;
            memoryStateVO.externalFree = -1;
            memoryStateVO.externalTotal = -1;
            memoryStateVO.externalState = MemoryStateVO.ExternalState.UNMOUNTED;
        }
        else
        {
            memoryStateVO.mixedFree = externalFree;
            memoryStateVO.mixedTotal = externalTotal;
            memoryStateVO.mixedState = externalState;
            memoryStateVO.internalFree = -1;
            memoryStateVO.internalTotal = -1;
            memoryStateVO.externalFree = -1;
            memoryStateVO.externalTotal = -1;
            memoryStateVO.externalState = MemoryStateVO.ExternalState.UNMOUNTED;
        }

        // Removable storage
        memoryStateVO.isRemovableStorageExist = isRemovableStorageExist;
        memoryStateVO.removableFree = removableFree;
        memoryStateVO.removableTotal = removableTotal;
    }

    /**
     * Updates if storage is removable
     * @param state true or false
     * */
    public void updateRemovableStorageData(Boolean state)
    {
        memoryStateVO.isRemovableStorage = state;
    }

    /**
     * Updates ram diags
     * @param memoryFree free RAM
     * @param memoryTotal  total RAM
     * */
    public void updateMemoryInfoData(long memoryFree , long memoryTotal)
    {
        memoryStateVO.memoryFree = memoryFree;
        memoryStateVO.memoryTotal = memoryTotal;

    }

    /**
     * Updates non-system app list
     * @param nonSystemApps app list
     * */
    public void updateNonSystemInstalledAppsInfoData(HashMap<String, Long> nonSystemApps)
    {
        applicationsStateVO.nonSystemApps = nonSystemApps;
    }

    /**
     * Updates system app list
     * @param systemApps app list
     * */
    public void updateSystemInstalledAppsInfoData(HashMap<String, Long> systemApps)
    {
        applicationsStateVO.systemApps = systemApps;

    }
    /**
     * Updates broken app list
     * @param brokenApps app list
     * */
    public void updateBrokenAppsInfoData(HashMap<String, String> brokenApps)
    {
        applicationsStateVO.brokenApps = brokenApps;
    }

    /**
     *Updates malware list
     * @param malwareApps app list
     * */
    public void updateMalwareAppsinfoData(HashMap<String, String> malwareApps)
    {
        applicationsStateVO.malwareApps = malwareApps;

    }

    /**
     * Update display screen diag
     * @param maxBrightnessLevel max brightness level
     * @param brightnessMode phone brightness mode (auto / manual)
     * @param brightnessLevel brightness level
     * @param screenTimeout time out when the screen lockup
     * @return true if something has change from previous update / false if no change
     * */
    public boolean updateDisplayInfoData(int maxBrightnessLevel, DisplayStateVO.BrightnessMode brightnessMode, int brightnessLevel, int screenTimeout)
    {
        boolean changed = false;

        // -1 is stored as Integer.MAX_VALUE before comparing, so a repeated -1 matches the stored
        // value and is not reported as a change.
        if (screenTimeout == -1)
            screenTimeout = Integer.MAX_VALUE;

        // The chain stops at the first differing field, but every field is overwritten below
        // either way.
        if (brightnessLevel != displayStateVO.brightnessLevel)
            changed = true;
        else if (screenTimeout != displayStateVO.screenTimeout)
            changed = true;
        else if (brightnessMode != displayStateVO.brightnessMode)
            changed = true;
        else if (maxBrightnessLevel != displayStateVO.maxBrightnessLevel)
            changed = true;

        displayStateVO.brightnessLevel = brightnessLevel;
        displayStateVO.screenTimeout = screenTimeout;
        displayStateVO.brightnessMode = brightnessMode;
        displayStateVO.maxBrightnessLevel = maxBrightnessLevel;

        return changed;
    }

    /**
     * Updates customer connectivity state data
     * @param wifi wifi is ON or OFF
     * @param bluetooth bluetooth is ON or OFF
     * @param nfc NFC is ON or OFF
     * @param mobileData mobile data is ON or OFF
     * @param gps geolocalisation is ON or OFF
     * @return true if something has change from previous update, false if no change
     * */
    public boolean updateConnectivityInfoData(boolean wifi, boolean bluetooth, boolean nfc, boolean mobileData, boolean gps)
    {
        boolean changed = false;

        // Same pattern as the display update: the first difference sets changed, and all fields
        // are still written.
        if (wifi != connectivityStateVO.wiFiActivated)
            changed = true;
        else if (bluetooth != connectivityStateVO.bluetoothActivated)
            changed = true;
        else if (nfc != connectivityStateVO.nfcActivated)
            changed = true;
        else if(mobileData != connectivityStateVO.mobileDataActivated)
            changed = true;
        else if(gps != connectivityStateVO.gpsActivated)
            changed = true;

        connectivityStateVO.wiFiActivated = wifi;
        connectivityStateVO.bluetoothActivated = bluetooth;
        connectivityStateVO.mobileDataActivated = mobileData;
        connectivityStateVO.nfcActivated = nfc;
        connectivityStateVO.gpsActivated = gps;

        return changed;
    }

    /**
     * Update customer diag data of BatteryStateVO
     * @param plugged battery power source
     * @param status battery charge status
     * @param scale battery capacity scale
     * @param level battery level
     * @param temperature battery temparature
     * @param present is battery available
     * @return true if something has change from previous update / false if no change
     * */
    public boolean updateBatteryInfoData(String plugged, String status, int scale, int level, double temperature, boolean present )
    {
        boolean changed = false;

        // plugged and status must not be null, since equals is called on them. The first call
        // compares against the initial batteryStateVO values.
        if(!plugged.equals(batteryStateVO.plugged))
            changed = true;
        else if (!status.equals(batteryStateVO.status))
            changed = true;
        else if (scale != batteryStateVO.scale)
            changed = true;
        else if(level != batteryStateVO.level)
            changed = true;
        else if(temperature != batteryStateVO.temperature)
            changed = true;
        else if(present != batteryStateVO.present)
            changed = true;

        batteryStateVO.plugged = plugged;
        batteryStateVO.status = status;
        batteryStateVO.scale = scale;
        batteryStateVO.level = level;
        batteryStateVO.present = present;
        batteryStateVO.temperature = temperature;

        return changed;

    }

    /**
     * Updates battery health state
     * @param state battery state
     * */
    public void updateBatteryStateData(String state)
    {
        batteryStateVO.state = state;
    }

    /**
     * Update if battery is removable
     * @param state true or false
     * */
    public void updateRemovableBatteryData(Boolean state)
    {
        batteryStateVO.isRemovableBattery = state;
    }

    /**
     * Get removable storage state
     * @return removableStorageState
     * */
    public Boolean isRemovableStorage()
    {
        return memoryStateVO.isRemovableStorage();
    }

    /**
     * Get whether a removable storage with valid sizes exists
     * @return is removable storage exist
     * */
    public boolean isRemovableStorageExist()
    {
        // Counts only when the flag is set and the sizes are usable: free at least 0 and total
        // above 0. For example, total 0 or free -1 gives false.
        return memoryStateVO.isRemovableStorageExist && (memoryStateVO.getRemovableFreeInO() >= 0 && memoryStateVO.getRemovableTotalInO() > 0);
    }

    /**
     * Get battery is or not removable
     * @return is removable battery
     * */
    public Boolean isRemovableBattery()
    {
        return batteryStateVO.isRemovableBattery;
    }

    /**
     * Returns true if a symptom problem is currently visible for a given id
     *
     * @return True if a symptom problem is currently visible
     */
    public boolean isProblemVisible(String problemId)
    {
        boolean isVisible = false;
        ProblemVO pb = mProblems.get(problemId);
        if (pb != null && pb.isVisible())
        {
            isVisible = true;
        }
        return isVisible;
    }

    /**
     * returns a problem object found by pb id
     *
     * @param problemId problem id
     * @return pb
     */
    public ProblemVO getProblem(String problemId)
    {
        // A null id returns null without touching the map.
        return problemId != null ? mProblems.get(problemId) : null;
    }

    /**
     * Returns the list of all problems
     *
     * @return The list of all problems
     */
    public ArrayList<ProblemVO> getProblems()
    {
        // A new list is returned, so callers can modify it without touching mProblems. The order
        // is ProblemVO's natural ordering.
        ArrayList<ProblemVO> problemsList;
        mProblemsLock.lock();
        try
        {
            problemsList = new ArrayList<>(mProblems.values());
        }
        finally
        {
            mProblemsLock.unlock();
        }
        Collections.sort(problemsList);
        return problemsList;
    }

    /**
     * Returns only the list of visible problems
     *
     * @param insertIntoHistoryIfNeeded Insert the problem into the history if it's was not the case
     * @return The list of visible problems
     */
    public ArrayList<ProblemVO> getVisibleProblems(boolean insertIntoHistoryIfNeeded)
    {
        ArrayList<ProblemVO> problemsList = new ArrayList<>();
        mProblemsLock.lock();
        try
        {
            for (HashMap.Entry<String, ProblemVO> problemEntry : mProblems.entrySet())
            {
                ProblemVO problem = problemEntry.getValue();
                if (problem.isVisible(insertIntoHistoryIfNeeded))
                {
                    problemsList.add(problem);
                }
            }
        }
        catch (Exception ex)
        {
            // On an exception, the problems collected so far are still sorted and returned.
            Log.e(TAG, "getVisibleProblems() : exception = " + ex);
        }
        finally
        {
            mProblemsLock.unlock();
        }

        // Sorting happens after the lock is released, because it only touches the local list.
        Collections.sort(problemsList);
        return problemsList;
    }

    /**
     * Returns true if there is at least one PST problem that is not yet visible for a component based on its symptom prefixes
     *
     * @param symptomPrefixes List of symptom prefixes
     * @return True if there is at least one PST problem that is not yet visible
     */
    private boolean someHiddenProblem(ArrayList<String> symptomPrefixes)
    {
        mProblemsLock.lock();
        try
        {
            for (String symptomPrefix : symptomPrefixes)
            {
                for (ProblemVO pb : mProblems.values())
                {
                    // Returns at the first hidden match. The finally block still releases the lock
                    // on this early return.
                    if (!pb.isVisible() && pb.getId().startsWith(symptomPrefix))
                        return true;
                }
            }
        }
        finally
        {
            mProblemsLock.unlock();
        }

        return false;
    }

    /**
     * Returns true if there is at least one PST problem that is not yet visible for a component
     *
     * @param componentId The component id
     * @return True if there is at least one PST problem that is not yet visible
     */
    public boolean someHiddenProblem(Constants.ComponentId componentId)
    {
        // With an empty prefix list the lookup loop never runs, so this overload always returns
        // false for now.
        ArrayList<String> symptomPrefixes = new ArrayList<>();
        // No component has specific symptom prefixes yet
        switch (componentId)
        {
            default:
                return someHiddenProblem(symptomPrefixes);
        }
    }

    /**
     * Returns true if there is at least one hidden problem
     *
     * @return True if there is at least one hidden problem
     */
    public boolean someHiddenProblem()
    {
        boolean someHiddenProblemFromSdk = DgmModel.getInstance(mContext).someHiddenProblem();
        // A single empty prefix matches every id, because startsWith("") is true for any string.
        // This counts every hidden problem.
        ArrayList<String> symptomPrefixes = new ArrayList<>(Collections.singletonList(""));
        return someHiddenProblemFromSdk || someHiddenProblem(symptomPrefixes);
    }

    /**
     * Removes all the symptom problems
     */
    public void removeAllProblems()
    {
        mProblemsLock.lock();
        try
        {
            mProblems.clear();
        }
        finally
        {
            mProblemsLock.unlock();
        }
    }

    /**
     * Removes a specific problem
     *
     * @param problemId Id of the problem to remove
     */
    public void removeSpecificProblem(String problemId)
    {
        mProblemsLock.lock();
        try
        {
            ProblemVO removedPb = mProblems.remove(problemId);
            if (removedPb != null)
            {
                // The timer is stopped before the history entry is marked resolved, so it cannot
                // fire for a problem that has left the map.
                removedPb.destroyPostTimer();
                removedPb.historyMarkResolved();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "removeSpecificProblem exception : " + ex);
        }
        finally
        {
            mProblemsLock.unlock();
        }
    }

    /**
     * Add or update a specific problem
     *
     * @param problemId    The problem id
     * @param visibleDelay The delay after which the problem must be marked as visible
     */
    public void addOrUpdateProblem(String problemId, Long visibleDelay)
    {
        HashMap<String, Long> problems = new HashMap<>();
        problems.put(problemId, visibleDelay);

        mProblemsLock.lock();
        try
        {
            // addOrUpdateProblems expects mProblemsLock to be held, which is why it is taken here.
            // The lock is reentrant, so a caller that already holds it does not deadlock.
            addOrUpdateProblems(problems);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "addOrUpdateProblem (public) exception : " + ex);
        }
        finally
        {
            mProblemsLock.unlock();
        }
    }

    /**
     * Adds or update a list of problems. Warning : mProblemsLock must be locked before
     *
     * @param problems list of problems
     */
    private void addOrUpdateProblems(HashMap<String, Long> problems)
    {
        for (HashMap.Entry<String, Long> newPbEntry : problems.entrySet())
        {
            String problemId = newPbEntry.getKey();
            // Unboxing a null delay throws NullPointerException. Both callers catch and log it,
            // but entries handled before it stay applied.
            long visibleDelay = newPbEntry.getValue();
            // An existing problem keeps its object and state; only its post timer is rescheduled
            // with the new delay.
            ProblemVO oldPb = mProblems.get(problemId);
            if (oldPb == null)
                mProblems.put(problemId, new ProblemVO(mContext, problemId, visibleDelay));
            else
                oldPb.updatePostTimer(visibleDelay);
        }
    }

    /**
     * Updates the list of problem
     *
     * @param problemsStates HashMap describing the problems, key = problem id, value : is problem enabled (-1 => disable problem, 0 => enable problem, positive => enable and define the time to wait before display problem)
     */
    public void setProblemsStates(HashMap<String, Long> problemsStates)
    {
        Log.i(TAG, "setProblemsStates(...) : " + Arrays.toString(problemsStates.keySet().toArray()) + Arrays.toString(problemsStates.values().toArray()));
        mProblemsLock.lock();
        try
        {
            // Remove problems marked as -1
            ArrayList<String> keysToRemove = new ArrayList<>();
            // Keys are collected first and removed after the loop, because removing from mProblems
            // while iterating its entrySet throws ConcurrentModificationException.
            for (HashMap.Entry<String, ProblemVO> oldPbEntry : mProblems.entrySet())
            {
                String key = oldPbEntry.getKey();
                // Only ids present in problemsStates with exactly -1 are removed. Ids missing from
                // problemsStates keep their current state. A null value here fails on unboxing,
                // and the catch block below logs it.
                if (problemsStates.containsKey(key) && problemsStates.get(key) == -1)
                {
                    // The timer is stopped during the scan. The history is marked resolved only
                    // after the entry has left mProblems.
                    oldPbEntry.getValue().destroyPostTimer();
                    keysToRemove.add(key);
                }
            }
            for (String key : keysToRemove)
            {
                ProblemVO removedPb = mProblems.remove(key);
                if (removedPb != null)
                {
                    removedPb.historyMarkResolved();
                }
            }

            // Add / update active problems
            HashMap<String, Long> currentProblems = new HashMap<>();
            for (HashMap.Entry<String, Long> problemStateEntry : problemsStates.entrySet())
            {
                // Negative values are never added. A -1 for an id that was not already present is
                // simply ignored.
                if (problemStateEntry.getValue() >= 0)
                    currentProblems.put(problemStateEntry.getKey(), problemStateEntry.getValue());
            }

            addOrUpdateProblems(currentProblems);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "setProblemsStates(...) exception : " + ex);
        }
        finally
        {
            mProblemsLock.unlock();
        }
    }

    /**
     * True if the problem is solved
     *
     * @param problemId the problem unique identifier (PST, diagmobile-sqi)
     * @return True if the problem is solved
     */
    public boolean isProblemResolved(String problemId)
    {
        return DgmModel.getInstance(mContext).isProblemSolved(problemId);
    }

    /**
     * Reset the historization procedure
     */
    public void resetHistorization()
    {
        // The history is deleted first, so each problem's history state is reset and then written
        // again from scratch.
        DgmApi dgmApi = DgmApi.getDgmApi(mContext);
        dgmApi.deleteHistory();

        mProblemsLock.lock();
        try
        {
            // getProblems() returns a sorted copy, so iterating it is unaffected by changes to
            // mProblems. The lock keeps other writers out meanwhile.
            for (ProblemVO pb : getProblems())
            {
                pb.resetHistorization();
                pb.historize();
            }
        }
        finally
        {
            mProblemsLock.unlock();
        }
    }

    /**
     * Returns the prioritaries rooted diag code if needed
     *
     * @return The prioritaries rooted diag code if needed, null else
     */
    protected String getPriorizedRootedDiagCodeIfNeeded()
    {
        String priorizedRootedDiagCode = null;
        if (isDeviceRooted())
        {
            // The rooted code is returned only when the device is rooted and this resource flag
            // reads "true" in any letter case.
            if (mContext.getString(R.string.rooted_device_diag_code_priority).toLowerCase(Locale.ENGLISH).equals("true"))
                priorizedRootedDiagCode = mContext.getString(R.string.code_diag_rooted);
        }
        return priorizedRootedDiagCode;
    }

    /**
     * Returns the diagnostic code of the most important problem that must be displayed
     *
     * @return The diagnostic code of the most important problem that must be displayed
     */
    public String getPrioritizedProblemDiagCode()
    {
        String prioritizedProblemDiagCode = null;
        // Locale.ENGLISH keeps the "true" check independent of the device language.
        boolean isCodeDiagActivated = mContext.getString(R.string.code_diag_activated).toLowerCase(Locale.ENGLISH).equals("true");

        if (isCodeDiagActivated)
        {
            // First, check if rooted device
            prioritizedProblemDiagCode = getPriorizedRootedDiagCodeIfNeeded();

            // A rooted-device code, when enabled, wins over any problem code. With a null priority
            // list, only that rooted code can be returned.
            if (prioritizedProblemDiagCode == null)
            {
                if (mDiagCodePriorityList != null)
                {
                    // 999 is a starting bound above any expected list index. A lower index means a
                    // higher priority, and codes missing from the list (index -1) are skipped.
                    int priority = 999;
                    // false keeps this lookup from inserting problems into the history.
                    ArrayList<ProblemVO> problemList = getVisibleProblems(false);

                    for (ProblemVO problem : problemList)
                    {
                        String diagCode = ProblemVO.getProblemDiagCode(mContext, problem.getId());
                        int index = mDiagCodePriorityList.indexOf(diagCode);
                        if (index != -1 && index < priority)
                        {
                            priority = index;
                            prioritizedProblemDiagCode = diagCode;
                        }
                    }

                    // SDK problems compete with app problems on the same index scale. An equal
                    // index means the same code, so the order of the two loops does not change the
                    // result.
                    ArrayList<DgmProblemVO> dgmProblemList = DgmModel.getInstance(mContext).getVisibleProblems();
                    for (DgmProblemVO problem : dgmProblemList)
                    {
                        String diagCode = ProblemVO.getProblemDiagCode(mContext, problem.getProblemId());
                        int index = mDiagCodePriorityList.indexOf(diagCode);
                        if (index != -1 && index < priority)
                        {
                            priority = index;
                            prioritizedProblemDiagCode = diagCode;
                        }
                    }
                }
            }
        }

        return prioritizedProblemDiagCode;
    }

    /**
     * Returns the instance of the model
     *
     * @param context Needed only if the model is initialized for the first time
     * @return The instance of the model
     */
    public static Model getInstance(Context context)
    {
        // The model is created lazily on the first call. Contexts passed on later calls are
        // ignored, and the first one is kept for the model's lifetime.
        if (instance == null)
            instance = new Model(context);
        return instance;
    }

    /**
     * Sets the model as changed and notify observers about the change
     */
    public void setChangedAndNotify()
    {
        setChanged();
        notifyObservers();
    }

}
