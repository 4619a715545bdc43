/*
 * Holds RAM and storage readings for mixed, internal, phone and removable stores, each defaulting
 * to -1 until filled. Availability checks require free >= 0 and total > 0. Fullness checks add a
 * test that free is below total times the 0.1 thresholds in Constants. The InO getters multiply
 * stored values by 1024, and two force methods overwrite fields to set up test scenarios.
 */
package com.orange.labs.diagmobile.model;

public class MemoryStateVO {

    public enum ExternalState {
        MOUNTED, READ_ONLY, CHECKING, BAD_REMOVAL, NOFS, REMOVED, SHARED,  UNMOUNTABLE, UNMOUNTED,
    }

    protected long memoryFree = -1;
    protected long memoryTotal = -1;

    protected long mixedFree = -1;
    protected long mixedTotal = -1;

    /**
     * Both state fields start at CHECKING rather than null.
     */
    protected ExternalState mixedState = ExternalState.CHECKING;

    protected long internalFree = -1;
    protected long internalTotal = -1;

    protected long externalFree = -1;
    protected long externalTotal = -1;

    protected ExternalState externalState = ExternalState.CHECKING;

    protected boolean isRemovableStorageExist = false;
    protected long removableFree = -1;
    protected long removableTotal = -1;
    /**
     * Boolean rather than boolean, so null can mean not yet determined, separate from false.
     */
    protected Boolean isRemovableStorage = null;

    public boolean isMixedStorageAvailable() {
        return mixedFree >= 0 && mixedTotal > 0;
    }

    public boolean isMixedStorageFull() {
        return isMixedStorageAvailable() && mixedFree < mixedTotal * Constants.PERFORMANCE_TEST_MIXED_STORAGE_THRESHOLD;
    }

    public boolean isMemoryFull() {
        // With memoryTotal 1000 and memoryFree 99, 99 < 100.0, so this returns true. If either
        // value is still -1, it returns false.
        return memoryFree >= 0 && memoryTotal > 0 && memoryFree < memoryTotal * Constants.PERFORMANCE_TEST_RAM_THRESHOLD;
    }

    public boolean isInternalStorageAvailable() {
        return internalFree >= 0 && internalTotal > 0;
    }

    public boolean isInternalStorageFull() {
        return isInternalStorageAvailable() && internalFree < internalTotal * Constants.PERFORMANCE_TEST_INTERNAL_STORAGE_THRESHOLD;
    }

    public boolean isPhoneStorageAvailable() {
        return externalFree >= 0 && externalTotal > 0;
    }

    public boolean isPhoneStorageFull() {
        return isPhoneStorageAvailable() && externalFree < externalTotal * Constants.PERFORMANCE_TEST_PHONE_STORAGE_THRESHOLD;
    }

    public long getMixedStorageFreeInO() {
        // An unread -1 comes back as -1024; isMixedStorageAvailable tells the two apart.
        return mixedFree * 1024;
    }

    public long getMixedStorageTotalInO() {
        return mixedTotal * 1024;
    }

    public long getInternalStorageFreeInO() {
        return internalFree * 1024;
    }

    public long getInternalStorageTotalInO() {
        return internalTotal * 1024;
    }

    public long getPhoneStorageFreeInO() {
        return externalFree  * 1024;
    }

    public long getPhoneStorageTotalInO() {
        return externalTotal * 1024;
    }

    public long getMemoryFreeInO() {
        return memoryFree * 1024;
    }

    public long getMemoryTotalInO() {
        return memoryTotal * 1024;
    }

    public boolean isRemovableStorageExist() {
        return isRemovableStorageExist;
    }

    public Boolean isRemovableStorage() {
        return isRemovableStorage;
    }

    public long getRemovableTotalInO() {
        return removableTotal * 1024;
    }

    public long getRemovableFreeInO() {
        return removableFree * 1024;
    }

    public void forceIsRemovableStorageForTest(Boolean forceIsRemovable, boolean forceIsRemovableStorageExist) {
        isRemovableStorage = forceIsRemovable;
        isRemovableStorageExist = forceIsRemovableStorageExist;
        if(isRemovableStorageExist){
            // Removable free is set to half the total, 5368709.
            removableTotal = 10737418L;
            removableFree = removableTotal/2;
        }
    }

    public void forceAllMemoryAvailableAndFull(){
        isRemovableStorage = true;
        isRemovableStorageExist = true;
        if(isRemovableStorageExist){
            removableTotal = 10737418L;
            removableFree = removableTotal/2;
        }
        // memoryTotal is not set here, so the result depends on its current value. With the -1
        // default, (long)(-0.1 - 1) is -1 and isMemoryFull stays false.
        memoryFree = (long)((memoryTotal * Constants.PERFORMANCE_TEST_RAM_THRESHOLD) - 1);
        // Setting the mixed values to -1 makes isMixedStorageAvailable, and so isMixedStorageFull,
        // false.
        mixedTotal = -1;
        mixedFree = -1;
        internalTotal = 1073741L;
        // One below the threshold makes the full check pass: 1073741 * 0.1 = 107374.1, minus 1
        // truncates to 107373, which is under 107374.1.
        internalFree = (long)((internalTotal * Constants.PERFORMANCE_TEST_INTERNAL_STORAGE_THRESHOLD) - 1);
        externalTotal = 4294967L;
        externalFree = (long)((externalTotal * Constants.PERFORMANCE_TEST_PHONE_STORAGE_THRESHOLD) - 1);
    }
}
