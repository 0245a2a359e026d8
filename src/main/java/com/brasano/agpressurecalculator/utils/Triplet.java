/*
 * Immutable holder for three values of independent types, with value equality. Two triplets are
 * equal when each pair of fields is equal, and a null field matches only null.
 */
package com.brasano.agpressurecalculator.utils;

/**
 * Triplet class to store 3 items
 */
@SuppressWarnings("ALL")
public final class Triplet<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public int hashCode() {
        final int prime = 17;
        int result = 0;
        // Each non-null hash is offset by its position (1, 2, 3) before mixing by 17, and a null
        // field adds 0. So (x, null, null) and (null, x, null) hash differently.
        result = prime * result + ((first == null) ? 0 : first.hashCode() + 1);
        result = prime * result + ((second == null) ? 0 : second.hashCode() + 2);
        result = prime * result + ((third == null) ? 0 : third.hashCode() + 3);
        return result;
    }

    private static boolean objectsEqual(Object o1, Object o2) {
        return o1 == null && o2 == null || o1 != null && o1.equals(o2);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof cannot see type parameters, so triplets declared with different generic types
        // but equal fields compare equal.
        if (obj instanceof Triplet<?, ?, ?>) {
            final Triplet<?, ?, ?> that = (Triplet<?, ?, ?>) obj;
            return objectsEqual(first, that.first) && objectsEqual(second, that.second)
                    && objectsEqual(third, that.third);
        }
        return false;
    }

    @Override
    public String toString() {
        return "Triplet[" + first + "," + second + "," + third + "]";
    }
}
