package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FlatMappingSequence implements LazySequence {

    private final LazySequence sequence;

    private final FormatOptions transformer;

    private final FormatOptions iterator;

    public FlatMappingSequence(LazySequence sequence, FormatOptions transformer, FormatOptions iterator) {
        Preconditions.checkNotNullParameter(sequence, "sequence");
        Preconditions.checkNotNullParameter(transformer, "transformer");
        Preconditions.checkNotNullParameter(iterator, "iterator");

        this.sequence = sequence;
        this.transformer = transformer;
        this.iterator = iterator;
    }

    @Override
    public Iterator iterator() {
        return new FlatMappingIterator();
    }

    private final class FlatMappingIterator implements Iterator, MappedMarker {

        // Iterator over the outer sequence
        private final Iterator outerIterator;

        // Current inner iterator
        private Iterator currentInner;

        private FlatMappingIterator() {
            outerIterator = sequence.iterator();
        }

        @Override
        public boolean hasNext() {
            // hasNext may pull outer elements and run both functions; calling it repeatedly does
            // not skip items because a current non-empty inner is kept.
            return advance();
        }

        @Override
        public Object next() {
            if (!advance()) {
                throw new NoSuchElementException();
            }

            Iterator innerIt = currentInner;
            Preconditions.checkNotNull(innerIt);

            return innerIt.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        // Makes sure a non-empty inner iterator is current; returns false when everything is exhausted
        private boolean advance() {
            // Check if the current inner iterator is exhausted
            if (currentInner != null && !currentInner.hasNext()) {
                currentInner = null;
            }

            // Move on through the outer elements until one yields a non-empty inner iterator
            while (currentInner == null) {
                if (outerIterator.hasNext()) {
                    // Each outer element is passed through transformer, then iterator turns that
                    // result into the inner Iterator.
                    Object transformed = transformer.invoke(outerIterator.next());

                    Iterator transformedIterator = (Iterator) iterator.invoke(transformed);

                    // Empty inner iterators are skipped, so the loop continues until a non-empty
                    // one or the outer end.
                    if (transformedIterator.hasNext()) {
                        currentInner = transformedIterator;
                        return true;
                    }
                }
                else {
                    break;
                }
            }

            return currentInner != null;
        }
    }
}
