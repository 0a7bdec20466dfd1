package com.evtario.common.util;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * 
 * QueueIterator is an implementation of the ListIterator class and is used
 * to iterate over the elements in a Queue.
 *
 */
public class QueueIterator implements ListIterator
{
	/**
	 * index is the position relative to the queue head of the element next() returns. The live
	 * queue is read on every call, so a remove during iteration shifts which elements are seen.
	 */
	private int index;
	private Queue queue;

	/**
	 * Create a new QueueIterator over all of the elements of the specified
	 * queue.
	 * 
	 * @param queue the queue over which to iterate
	 */
	public QueueIterator(Queue queue)
	{
		index = 0;
		this.queue = queue;
	}
	
	/**
	 * Create a new QueueIterator over some of the elements of the specified
	 * queue.  Note that no bounds checking is performed on the index value.
	 * 
	 * @param queue the queue over which to iterate
	 * @param index the position in the queue where the iterator will start
	 * its iteration
	 */
	public QueueIterator(Queue queue, int index)
	{
		// note that there is no bounds checking on index!
		this.index = index;
		// A start at or past size() makes hasNext false at once.
		this.queue = queue;
	}
		
	/**
	 *  Returns true if this list iterator has more elements
	 */
	public boolean hasNext()
	{
		return (index < queue.size());
	}

	/**
	 * Returns the next element in the list and advances the cursor position,
	 * or throws NoSuchElementException 
	 */
	public Object next() throws NoSuchElementException
	{
		try {
			// Returns the element at index, then advances; the index also advances when get
			// throws.
			return queue.get(index++);
		} catch (IndexOutOfBoundsException oob) {
			// Reported as NoSuchElementException, as the Iterator contract expects.
			throw new NoSuchElementException();
		}
	}

	/**
	 * Returns the index of the element that would be returned by a subsequent call to next 
	 */
	public int nextIndex() 
	{
		// The value is size() once iteration is complete.
		return index;
	}

	/**
	 * Returns true if this list iterator has more elements when traversing the 
	 * list in the reverse direction
	 */
	public boolean hasPrevious() 
	{
		return (index > 0);
	}

	/**
	 * Returns the previous element in the list and moves the cursor position 
	 * backwards, or throws NoSuchEleementException
	 */
	public Object previous() throws NoSuchElementException
	{
		try {
			// Decrements first, so previous() after next() returns the same element again, e.g.
			// next() gives element 2, then previous() gives element 2.
			return queue.get(--index);
		} catch (IndexOutOfBoundsException oob) {
			throw new NoSuchElementException();
		}
	}

	/**
	 * Returns the index of the element that would be returned by a subsequent call to previous
	 */
	public int previousIndex() 
	{
		// Gives -1 at the start of the queue, as ListIterator specifies.
		return index - 1;
	}

	/**
	 * Inserts the specified element into the list (optional operation)
	 */
	public void add(Object o) throws UnsupportedOperationException
	{
		// NOT SUPPORTED
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes from the list the last element that was returned by next or previous (optional operation)
	 */
	public void remove() throws UnsupportedOperationException
	{
		// NOT SUPPORTED
		throw new UnsupportedOperationException();
	}

	/**
	 * Replaces the last element returned by next or previous with the specified element (optional operation)
	 */
	public void set(Object o) throws UnsupportedOperationException
	{
		// NOT SUPPORTED
		throw new UnsupportedOperationException();
	}
}
