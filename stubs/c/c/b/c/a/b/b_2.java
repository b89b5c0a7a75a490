/*
 * Stand-in for the exception of an outside Base64 decoding library that no registry serves under
 * this name: thrown on input that is not Base64.
 */
package c.c.b.c.a.b;

public class b_2 extends IllegalArgumentException {
    public b_2(String message) {
        super(message);
    }
}
