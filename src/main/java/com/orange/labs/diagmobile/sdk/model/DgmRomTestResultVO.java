/*
 * Extends the ROM test result type with an optional DgmProblemVO for the problem the test found.
 */
package com.orange.labs.diagmobile.sdk.model;

import com.orange.labs.diagmobile.sdk.rom.RomOrangeResultVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeVO;

public class DgmRomTestResultVO extends RomOrangeResultVO {

    // Private attribute
    // ------------------------------------------------------------------------

    private DgmProblemVO mRomProblem = null;


    // Constructor(s)
    // ------------------------------------------------------------------------

    public DgmRomTestResultVO () {
        super ();
    }

    public DgmRomTestResultVO (RomOrangeResultVO romResult) {
        // Copies the success flag, message and result from another result. The problem stays null
        // here and in every constructor except the one that takes romProblem.
        super(romResult.succeeded(), romResult.getMessage(), romResult.getResult());
    }

    public DgmRomTestResultVO (RomOrangeResultVO romResult, DgmProblemVO romProblem) {
        super(romResult.succeeded(), romResult.getMessage(), romResult.getResult());
        mRomProblem = romProblem;
    }

    public DgmRomTestResultVO (boolean success, String messageOrErrorCode, RomOrangeVO romOrange) {
        super(success, messageOrErrorCode, romOrange);
    }


    // Accessor(s) / Mutator(s)
    // ------------------------------------------------------------------------

    public void setRomProblem (DgmProblemVO problem) {
        // Replaces any problem given at construction; null is stored as is.
        mRomProblem = problem;
    }

    public DgmProblemVO getRomProblem () {
        return mRomProblem;
    }

}
