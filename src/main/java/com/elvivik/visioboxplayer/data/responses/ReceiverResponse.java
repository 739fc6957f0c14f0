/*
 * Response holding an array of Command objects, with no behaviour of its own.
 */
package com.elvivik.visioboxplayer.data.responses;

import com.elvivik.visioboxplayer.data.types.commands.Command;

import java.io.Serializable;

@SuppressWarnings({"FieldMayBeFinal", "unused"})
public class ReceiverResponse implements Serializable {
    public Command[] commands;
}
