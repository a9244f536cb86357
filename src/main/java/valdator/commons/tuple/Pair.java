package valdator.commons.tuple;

/**
 * Two values.
 */
public class Pair<A, B>
{
  private final A first;
  private final B second;

  public Pair(A first, B second)
  {
    this.first = first;
    this.second = second;
  }

  public A getFirst()
  {
    return first;
  }

  public B getSecond()
  {
    return second;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof Pair))
      return false;
    Pair<?, ?> p = (Pair<?, ?>) o;
    return (first == null ? p.first == null : first.equals(p.first)) && (second == null ? p.second == null : second.equals(p.second));
  }

  @Override
  public int hashCode()
  {
    return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
  }
}
