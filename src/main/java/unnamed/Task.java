/*
 * Abstract unit of work; each subclass supplies what run performs.
 */
package unnamed;

public abstract class Task
{
    public abstract void run();
}
