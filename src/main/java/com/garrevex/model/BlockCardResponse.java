/*
 * Reply to a card-block call, carrying only the shared status.
 */
package com.garrevex.model;

import java.io.Serializable;

public class BlockCardResponse implements Serializable {
    public CommonResponse status;
}
