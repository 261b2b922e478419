/*
 * Unwraps a flow: an x4.c_2 argument is replaced by the result of its h(), and anything else is
 * returned unchanged, only cast.
 */
package flow;

class FlowUnwrapper {
    public static <T> v4.d_2<T> unwrap(v4.d_2<? super T> flow) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(flow, "<this>");
        x4.c_2 sharedFlowImpl = flow instanceof x4.c_2 ? (x4.c_2) flow : null;
        if (sharedFlowImpl != null) {
            return (v4.d_2<T>) sharedFlowImpl.h();
        }
        return (v4.d_2<T>) flow;
    }
}
