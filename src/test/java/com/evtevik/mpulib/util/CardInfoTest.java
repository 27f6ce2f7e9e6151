/*
 * Writes a CardInfo holding a MAGCardInfo through Java object streams and reads it back, checking
 * the MAGCardInfo survives; both classes must be Serializable or writeObject throws
 * NotSerializableException.
 */
package com.evtevik.mpulib.util;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CardInfoTest {

    @Test
    public void keepsMagCardInfoThroughSerialization() throws Exception {
        CardInfo cardInfo = new CardInfo();
        cardInfo.setMAGCardInfo(new MAGCardInfo());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes and flushes the stream before toByteArray reads the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cardInfo);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertNotNull(((CardInfo) in.readObject()).getMAGCardInfo());
        }
    }
}
