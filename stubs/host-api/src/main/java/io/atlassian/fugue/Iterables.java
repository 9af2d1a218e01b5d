// Stand-in for io.atlassian.fugue, handing on to Guava.
package io.atlassian.fugue;

import java.util.function.Function;

public final class Iterables
{
    public static <A, B> Iterable<B> map(Iterable<A> from, Function<? super A, ? extends B> f)
    {
        return com.google.common.collect.Iterables.transform(from, f::apply);
    }
}
