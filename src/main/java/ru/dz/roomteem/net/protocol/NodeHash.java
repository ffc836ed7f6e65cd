package ru.dz.roomteem.net.protocol;

import java.security.SecureRandom;

/**
 * Identity of one running node, chosen at random when it starts.
 * Carried in every packet, compared by value.
 */
public class NodeHash {

    private static final SecureRandom random = new SecureRandom();

    private final long value;

    /** New random identity */
    public NodeHash() {
        this( random.nextLong() );
    }

    NodeHash(long value) {
        this.value = value;
    }

    long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof NodeHash) && ((NodeHash) obj).value == value;
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

}
