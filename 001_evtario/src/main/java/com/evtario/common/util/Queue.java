package com.evtario.common.util;

import com.evtario.LogModule.N2BB_LogClient;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A queue backed by a circular array.
 * 
 * Note: This class will NOT support the following methods:
 *   containsAll()
 *   indexOf()
 *   lastindexOf()
 *   remove(Object)
 *   subList()
 *   
 *
 */

public class Queue implements List
{
    private final String myclass = "Queue";
    
    /**
     * Default constructor. Instantiate an empty queue.
     */
	public Queue()
	{
		m_array = new Object[10];
	}
	
	/**
	 * Constructor with size. Instantiate size of initial
	 * Object[] in queue.
	 * 
	 * @param initialSize - size of Object[]
	 */
	public Queue(int initialSize)
	{
		// initialSize must be at least 1: an add on an empty queue writes slot 0, and growth
		// doubles the current length.
		m_array = new Object[initialSize];
	}
	
    
	/**
	 * @return the number of elements in this queue
	 */
	public int size() 
	{
		return m_length;
	}

	/**
	 * @return true if this queue has no elements
	 */
	public boolean isEmpty() 
	{
		return (m_length == 0);
	}

	/**   
	 * Will always return false. This method is not
	 * supported.
	 */
	public boolean contains(Object o)
	{	
		return false;		//not supported
	}

	/**
	 * Returns an iterator over the elements in this queue
	 */
	public Iterator iterator()
	{
		return listIterator();
	}
	
    /**
     * Returns a list iterator of the elements in this list
     * (in proper sequence), starting at the beginning or
     * specified position of this list. 
     */
	public ListIterator listIterator()
	{
		return new QueueIterator(this);
	}
	
    /**
     * Returns a list iterator of the elements in this list
     * (in proper sequence), starting at the beginning or
     * specified position of this list. 
     */
	public ListIterator listIterator(int index)
	{
		return new QueueIterator(this, index);
	}
	

	/**
	 * @return An array which contains all of the elements in 
	 * this queue
	 */
	public Object[] toArray()
	{
		Object[] retval = new Object[size()]; 

		// elements from m_head up to the end of the array, then any that wrapped around
		int firstPart = Math.min(m_array.length-m_head, m_length);
		System.arraycopy(m_array, m_head, retval, 0, firstPart);

		if (firstPart < m_length)		
			System.arraycopy(m_array, 0, retval, firstPart, m_length-firstPart);
		
		return retval;
	}
	
	/**   
	 * Will return null. This method is not
	 * supported at this time.
	 */
	public Object[] toArray(Object[] a)
	{
		return null;
	}
	
	/**
	 * Appends the specified value to this queue.     
	 */
	public boolean add(Object value)
	{
		// An empty queue always has tail 0 (reset by remove and clear), so the first add writes
		// slot 0 with no wrap or growth check.
		if (m_length != 0)
		{
			// tail may equal the array length after the previous add; it wraps here, just before
			// the next write.
			if (m_tail == m_array.length)
				m_tail = 0;
	
			// tail meeting head means every slot is used. E.g. capacity 4, head 2: slots 2-3 then
			// 0-1 are copied into a new array of 8, head becomes 0 and tail 4.
			if (m_tail == m_head)
			{
				Object[] newArray = new Object[m_array.length*2];
				System.arraycopy(m_array, m_head, newArray, 0, m_array.length-m_head);
				if (m_head != 0)
					System.arraycopy(m_array, 0, newArray, (m_array.length-m_head), m_head);
				m_head = 0;		
				m_tail = m_array.length;					//About to be incremented
				m_array = newArray;
			}
		}
	
		m_length++;
		m_array[m_tail++] = value;
		return true;
	}

	/**   
	 * Will throw an UnsupportedOperationxception.
	 */
	public boolean remove(Object o)
	{
	    throw new UnsupportedOperationException();
	}
	
	/**   
	 * Will always return false. This method is not
	 * supported at this time.
	 */
	public boolean containsAll(Collection c)
	{
		return false;
	}

	/**
	 * Not supported; always returns false without adding anything.
	 */
	public boolean addAll(Collection c)
	{
		return false;		//not supported for now
	}

    /**
     * Not supported; always returns false without adding anything.
     */
	public boolean addAll(int index, Collection c)
	{
	    return false;
	}

	/**   
	 * Will always return false. This method is not
	 * supported at this time.
	 */
	public boolean removeAll(Collection c)
	{
		return false;
	}

	/**   
	 * Will always return false. This method is not
	 * supported at this time.
	 */
	public boolean retainAll(Collection c)
	{
		// not supported
		return false;
	}


    /**
     * Removes all of the elements from this queue.
     */
	public void clear()
	{
		//initialized values of class.
		m_head = 0;
		m_tail = 0;
		m_length = 0;
		// Keeps the current capacity; the fresh array drops references to old elements.
		m_array = new Object[m_array.length];

	}

	/**
	 * Will return element at specified index.
	 * 
	 * @param index - position in queue relative to m_head
	 * @throws IndexOutOfBoundsException - if the index is
	 * not below size().
	 */
	public Object get(int index) 
	{
		Object retval = null;
		if (index < m_length)
		{
			// Maps the logical index to a slot by one wrap, enough because index is below
			// m_length, which never exceeds capacity. E.g. capacity 10, head 8, index 3 gives slot
			// 1.
			if ((m_head+index) < m_array.length)
				retval = m_array[m_head+index];	//careful with this one
			else
				retval = m_array[(m_head+index-m_array.length)];

			return retval;
		}
		throw new IndexOutOfBoundsException();
	}

	/** Replaces the element at the specified position in this list
	 *  with the specified element. 
	 */
	public Object set(int index, Object value)
	{
		Object retval = null;
		if (index < m_length)
		{
			if ((m_head+index) < m_array.length)
			{
				retval = m_array[m_head+index];
				m_array[m_head+index] = value;
			}
			else
			{
				retval = m_array[m_head+index-m_array.length];
				m_array[m_head+index-m_array.length] = value;
			}
			return retval;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Not supported; does nothing.
	 */
	public void add(int index, Object Element)
	{
	}

	/**
	 * Will remove element at specified index and return element
	 * 
	 * @param index - position in queue relative to m_head
	 * throws UnsupportedOperationException - remove is 
	 * currently limited to index == 0.
	 */
	public Object remove(int index) 
	{
	    //currently only does first item
		if(index == 0)
		    return remove();
		else
		    throw new UnsupportedOperationException(); 
	}

    /**
     * @return remove top element from the Queue.  if the Queue is empty 
     * it will return null.
     */
    public Object remove()
    {
        Object retval = null;
        if (m_length != 0)
		{
			retval = m_array[m_head];			//whatever's on top
			// Clearing the slot stops the queue from keeping a removed element reachable.
			m_array[m_head] = null;
			m_head++;
			m_length--;
			
			// Resetting to 0 keeps the rule that an empty queue's next add writes slot 0.
			if (m_length == 0)
			{
				m_head = 0;
				m_tail = 0;
			}
		}
		// head wraps after the last slot is taken. An empty queue returns null, so a stored null
		// cannot be told apart from empty.
		if (m_head == m_array.length)			//wrap around to the start of the array
		{
			m_head = 0;
		}
		
		return retval;			//will return null if none available
   }


	/**   
	 * Will always return 0. This method is not
	 * supported at this time.
	 */
	public int indexOf(Object o)
	{
		return 0;
	}
	
	/**   
	 * Will always return 0. This method is not
	 * supported at this time.
	 */
	public int lastIndexOf(Object o)
	{
	    return 0;
	}

	/**
	 * Will always return null. This method is not
	 * supported yet.
	 */
	public List subList(int fromIndex, int toIndex)
	{
		return null;
	}
	
	//Debug method
	public void dumpQueue()
	{
	    String mymethod = "dumpQueue";
	    N2BB_LogClient.instance().debug(myclass, mymethod, "m_head = " + m_head);
	    N2BB_LogClient.instance().debug(myclass, mymethod, "m_tail = " + m_tail);
	    N2BB_LogClient.instance().debug(myclass, mymethod, "m_length = " + m_length);
		for (int i=0; i < m_array.length; i++)
		{
		    N2BB_LogClient.instance().debug(myclass, mymethod, "m_array["+i+"]="+m_array[i]);
		}
	}

	/**
	 * m_head is the slot of the first element, m_tail one past the last (it may equal
	 * m_array.length until the next add), m_length the count. No method locks, so callers shared
	 * between threads must synchronize.
	 */
	private Object[] m_array;
	private int m_head = 0;
	private int m_tail = 0;
	private int m_length = 0;
}
