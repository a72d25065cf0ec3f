/*
 * Groups generic single-method callback interfaces that deliver one to five typed results, plus a
 * no-argument action, for use as lambdas or anonymous classes.
 */
package app.recording.core;

public class Callbacks {

    public interface Callback5<A, B, C, D, E> {
        void onResult(A a, B b, C c, D d, E e);
    }

    public interface Callback4<A, B, C, D> {
        void onResult(A a, B b, C c, D d);
    }

    public interface Callback3<A, B, C> {
        void onResult(A a, B b, C c);
    }

    public interface Callback2<A, B> {
        void onResult(A a, B b);
    }

    public interface Callback1<A> {
        void onResult(A a);
    }

    public interface Action2 {
        void run();
    }
}
