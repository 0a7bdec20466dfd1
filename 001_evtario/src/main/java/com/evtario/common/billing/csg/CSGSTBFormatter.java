/*
 * Converts equipment ids between the stored internal form and CSG formats: getSA adds colons,
 * getDAC prepends a four-zero pad, and getNAS appends a checksum and inserts dashes.
 * parseEquipmentId undoes each form, verifying the NAS checksum through parseNAS, and rejects any
 * other id type.
 */
package com.evtario.common.billing.csg;

import com.evtario.LogModule.N2BB_LogClient;
import com.evtario.common.billing.BaseSTBFormatter;
import com.evtario.common.billing.ConversionException;

public class CSGSTBFormatter
    extends BaseSTBFormatter {
    public static final String myclass = "CSGSTBFormatter";

    public static final String VENDOR_NAME = "CSG";

    public static final String CSG_DAC_PAD = "0000";

    public CSGSTBFormatter() {
        super(VENDOR_NAME);
    }

    public String getSA(String internalId)
        throws ConversionException {
        final String mymethod = "getSA";

        if (!validateInternalId(internalId)) {
            throw new ConversionException();
        }

        String retval = super.addColons(super.getSA(internalId));
        N2BB_LogClient.instance().debug(
            myclass,
            mymethod,
            "Converted equipment id: " + internalId + " to CSG SA equipment id: " + retval);

        return retval;
    }

    public String getDAC(String internalId)
        throws ConversionException {
        final String mymethod = "getDAC";

        if (!validateInternalId(internalId)) {
            throw new ConversionException();
        }

        // parseEquipmentId removes this pad again by its length.
        String retval = CSG_DAC_PAD + super.getDAC(internalId);
        N2BB_LogClient.instance().debug(
            myclass,
            mymethod,
            "Converted equipment id: " + internalId + " to CSG Moto DAC equipment id: " + retval);

        return retval;
    }

    public String getNAS(String internalId)
        throws ConversionException {
        final String mymethod = "getNAS";

        if (!validateInternalId(internalId)) {
            throw new ConversionException();
        }

        // The checksum is appended to the base id before dashing, so it ends up after the third
        // dash, where parseNAS looks for it.
        String retval =
            addDashes(super.getBaseMoto(internalId) + super.getMotoChecksum(internalId));
        N2BB_LogClient.instance().debug(
            myclass,
            mymethod,
            "Converted equipment id: " + internalId + " to CSG Moto NAS equipment id: " + retval);

        return retval;
    }

    /**
     * Offsets count the dashes already inserted, giving groups of 3, 5, 5 and the rest:
     * ABCDEFGHIJKLMNOP becomes ABC-DEFGH-IJKLM-NOP. Input shorter than 13 characters makes insert
     * throw StringIndexOutOfBoundsException.
     */
    public String addDashes(String nas) {
        StringBuilder retval = new StringBuilder(nas);
        retval.insert(3, "-");
        retval.insert(9, "-");
        retval.insert(15, "-");

        return retval.toString();
    }

    public String parseEquipmentId(String equipmentId)
        throws ConversionException {
        final String mymethod = "parseEquipmentId";
        // db value of internalId
        String retval = null;

        switch (super.getEquipmentIdType(equipmentId)) {
            case SA_WITH_COLONS: {
                retval = super.parseSA(super.stripColons(equipmentId));
                break;
            }
            case MOTO_DAC_ZERO_PADDED: {
                // Only the pad's length is used, so the four leading characters are dropped
                // without checking that they are zeros.
                retval = super.parseDAC(equipmentId.substring(CSG_DAC_PAD.length()));
                break;
            }
            case MOTO_NAS_WITH_CHECKSUM: {
                // This unqualified call reaches the CSG parseNAS below, which checks the checksum,
                // not the base parseNAS.
                retval = parseNAS(equipmentId);
                break;
            }
            default: {
                N2BB_LogClient
                    .instance()
                    .error(
                        myclass,
                        mymethod,
                        "Invalid Equipment ID: "
                            + equipmentId
                            + " received from CSG - " + "regex matched a non-CSG equipment id type");
                throw new ConversionException();
            }
        }

        return retval;
    }

    public String parseNAS(String nas)
        throws ConversionException {
        final String mymethod = "parseNAS";

        // Characters 0 to 14 are the dashed id without its checksum, as laid out by addDashes; for
        // ABC-DEFGH-IJKLM-NOP the base parser gets ABC-DEFGH-IJKLM.
        String retval = super.parseNAS(nas.substring(0, 15));

        // Index 16 skips the third dash, so the checksum is NOP in that example; ids shorter than
        // 16 characters throw StringIndexOutOfBoundsException rather than ConversionException.
        if (!super.checkChecksum(retval, nas.substring(16))) {
            N2BB_LogClient.instance().error(
                myclass,
                mymethod,
                "Invalid checksum reveived for NAS id: " + nas);
            throw new ConversionException();
        }

        return retval;
    }

}
