/*
 * Converts equipment ids for DST: parseEquipmentId accepts only colon-free SA ids and unpadded
 * DACs, getNAS always fails, and getSA and getDAC are inherited unchanged from BaseSTBFormatter.
 */
package com.evtario.common.billing.dst;

import com.evtario.LogModule.N2BB_LogClient;
import com.evtario.common.billing.BaseSTBFormatter;
import com.evtario.common.billing.ConversionException;

public class DSTSTBFormatter
    extends BaseSTBFormatter {
    public static final String myclass = "DSTSTBFormatter";

    public static final String VENDOR_NAME = "DST";

    public DSTSTBFormatter() {
        super(VENDOR_NAME);
    }

    /**
     * Logs and throws on every call, whatever the id, so callers must not request a NAS id here;
     * the id is never validated.
     */
    public String getNAS(String internalId)
        throws ConversionException {
        final String mymethod = "getNAS";
        N2BB_LogClient.instance().error(
            myclass,
            mymethod,
            "Illegal call made to getNAS() for ID: "
                + internalId
                + " - DST does not have Moto NAS STBs.");
        throw new ConversionException();
    }

    public String parseEquipmentId(String equipmentId)
        throws ConversionException {
        final String mymethod = "parseEquipmentId";
        // db value of internalId
        String retval = null;

        switch (super.getEquipmentIdType(equipmentId)) {
            case SA_NO_COLONS: {
                // The SA id goes to parseSA as received, with no stripColons step, unlike the
                // Convergys and CSG formatters.
                retval = super.parseSA(equipmentId);
                break;
            }
            case MOTO_DAC: {
                retval = super.parseDAC(equipmentId);
                break;
            }
            // A colon-separated SA, a padded DAC or a NAS id is among the types rejected here.
            default: {
                N2BB_LogClient
                    .instance()
                    .error(
                        myclass,
                        mymethod,
                        "Invalid Equipment ID: "
                            + equipmentId
                            + " received from DST - " + "regex matched a non-DST equipment id type");
                throw new ConversionException();
            }
        }
        return retval;
    }
}
