package com.priralio.GCAClient.telephony;

/**
 * Thrown by ClientCallState when its call list holds a combination of states no phone can reach.
 */
class InvalidStateEx extends Exception {
    InvalidStateEx() {
    }
}
