/*
 * Converts equipment ids between the stored internal form and Convergys formats through
 * BaseSTBFormatter's conversions: getSA builds a colon-separated SA id, and parseEquipmentId maps
 * three accepted incoming id types back to the internal form and rejects all others.
 */
package com.evtario.common.billing.convergys;

import com.evtario.LogModule.N2BB_LogClient;
import com.evtario.common.billing.BaseSTBFormatter;
import com.evtario.common.billing.ConversionException;

public class ConvergysSTBFormatter
    extends BaseSTBFormatter {
    public static final String myclass = "ConvergysSTBFormatter";

    public static final String VENDOR_NAME = "Convergys";

    public ConvergysSTBFormatter() {
        super(VENDOR_NAME);
    }

    public String getSA(String internalId)
        throws ConversionException {
        final String mymethod = "getSA";

        // Invalid internal ids are rejected before any conversion runs.
        if (!validateInternalId(internalId)) {
            throw new ConversionException();
        }

        // Colons are added to the base SA form; the SA_WITH_COLONS case in parseEquipmentId strips
        // them again before parsing.
        String retval = super.addColons(super.getSA(internalId));
        N2BB_LogClient.instance().debug(
            myclass,
            mymethod,
            "Converted equipment id: " + internalId + " to Convergys SA equipment id: " + retval);

        return retval;
    }

    public String parseEquipmentId(String equipmentId)
        throws ConversionException {
        final String mymethod = "parseEquipmentId";
        // db value of internalId
        String retval = null;

        // getEquipmentIdType classifies the id; the internal form comes from whichever base parser
        // matches that type.
        switch (super.getEquipmentIdType(equipmentId)) {
            case SA_WITH_COLONS: {
                retval = super.parseSA(super.stripColons(equipmentId));
                break;
            }
            case MOTO_DAC: {
                retval = super.parseDAC(equipmentId);
                break;
            }
            case MOTO_NAS_NO_CHECKSUM: {
                retval = super.parseNAS(equipmentId);
                break;
            }
            // Every other type, such as the SA_NO_COLONS or MOTO_DAC_ZERO_PADDED forms that other
            // vendors accept, is logged and rejected.
            default: {
                N2BB_LogClient
                    .instance()
                    .error(
                        myclass,
                        mymethod,
                        "Invalid Equipment ID: "
                            + equipmentId
                            + " received from Convergys - " + "regex matched a non-Convergys equipment id type");
                throw new ConversionException();
            }
        }

        return retval;
    }
}
