/*
 * Derives repeatable version 5 UUIDs: the namespace string becomes a UUID, its bytes and the UTF-8
 * name go through SHA-1, and the digest's first 16 bytes, with version and variant bits set, form
 * the result. Two helpers convert between a UUID and its big-endian bytes.
 */
package com.pelvovik.app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UuidUtils {

    public static UUID nameBasedUuid(String namespace, String name) {
        return nameBasedUuidFromBytes(namespace, name.getBytes(StandardCharsets.UTF_8));
    }

    private static UUID nameBasedUuidFromBytes(String namespace, byte[] name) {
        // The namespace goes through nameUUIDFromBytes first, so any string works as a namespace
        // and equal strings give equal UUIDs.
        UUID ns = UUID.nameUUIDFromBytes(namespace.getBytes());
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException nsae) {
            throw new InternalError("SHA-1 not supported");
        }
        md.update(uuidToBytes(ns));
        md.update(name);
        byte[] sha1Bytes = md.digest();

        // Name-based (SHA-1) version 5 UUID
        sha1Bytes[6] &= 0x0f;   sha1Bytes[6] |= 0x50;   // Version of uuid is now 5
        sha1Bytes[8] &= 0x3f;   sha1Bytes[8] |= 0x80;   // Variant of uuid is now IETF

        return bytesToUuid(sha1Bytes);
    }


    private static UUID bytesToUuid(byte[] bytes) {
        long msb = 0;
        long lsb = 0;
        for (int i=0; i<8; i++) {
            // Only bytes 0 to 15 are read, so the last four of the 20-byte digest are dropped; &
            // 0xff stops a negative byte such as 0x80 from filling the high bits with ones.
            msb = (msb << 8) | (bytes[i] & 0xff);
        }
        for (int i=8; i<16; i++) {
            lsb = (lsb << 8) | (bytes[i] & 0xff);
        }

        return new UUID(msb, lsb);
    }

    private static byte[] uuidToBytes(UUID uid) {
        byte[] bytes = new byte[16];
        long msb = uid.getMostSignificantBits();
        long lsb = uid.getLeastSignificantBits();

        for (int i=0; i<8; i++)
            bytes[i] = (byte) ((msb >> ((7 - i) * 8)) & 0xff);

        for (int i=8; i<16; i++)
            bytes[i] = (byte) ((lsb >> ((15 - i) * 8)) & 0xff);

        return bytes;
    }
}
