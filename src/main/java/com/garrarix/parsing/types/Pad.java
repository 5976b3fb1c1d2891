/*
 * Declaration order fixes which payload quarter each of the four pads reads.
 */
package com.garrarix.parsing.types;

public enum Pad {
    LF,
    RF,
    RR,
    LR
}
