package com.evtario.common.db;

/**
 * This file contains definitions of the Persistence Action Enum
 */


public enum PersistenceAction {
    /**
     * The three changes a persistence request can make to a stored object.
     */
    add,				// Add the Object
    remove,				//Remove the Object
    update,				//Update the Object
}
