/*
 * Blocks callers until the response for one transaction id arrives through set(), or until
 * cancel() or a timed get() gives up; both of those remove the listener's cached callback for the
 * id. set() and cancel() change state under this object's monitor and call notifyAll(), waking
 * threads that wait in awaitDone() while holding that monitor through get().
 */
package com.ixdeto.datahub.client.utils;

import com.ixdeto.datahub.client.kafka.ResponseMessageListener;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ResponseFuture implements Future<ResponseMessage> {
	
	private final String transId;
	
	private final ResponseMessageListener listener;
	
	private volatile ResponseMessage response;
	
	/**
	 * Volatile so isDone() can read it without taking the monitor.
	 */
	private volatile boolean isDone;
	
	private boolean isCancelled;
	
	public ResponseFuture(String transId, ResponseMessageListener listener) {
		this.transId = transId;
		this.listener = listener;
		this.isDone = false;
		this.isCancelled = false;
	}
	
	/**
	 * Marks the future done and wakes every thread waiting in get().
	 */
	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		listener.removeCachedCallback(transId);
		this.isCancelled = true;
		this.isDone = true;
		this.notifyAll();
		return false;
	}

	@Override
	public boolean isCancelled() {
		return this.isCancelled;
	}

	public synchronized void set(ResponseMessage message) {
		this.response = message;
		this.isDone = true;
		this.notifyAll();
	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	  // Waits on this monitor until a response is set or, when timed, the given nanos elapse.
	  private boolean awaitDone(boolean timed, long nanos)
	            throws InterruptedException {
	        long lastTime = timed ? System.nanoTime() : 0;

	        for (;;) {
	            // Thread.interrupted() clears the interrupt flag before the exception is thrown.
	            if (Thread.interrupted())
	                throw new InterruptedException();

	            if (isDone)
	                return isDone;

	            if (timed) {
	                long now = System.nanoTime();
	                // Subtracts the time since the last check, e.g. 5,000,000 nanos left and about
	                // 1 ms waited leaves about 4,000,000.
	                nanos -= now - lastTime;
	                lastTime = now;

	                if (nanos <= 0)
	                    return isDone;

	                // wait(1) releases the monitor for at most about 1 ms, so the remaining time
	                // is rechecked each round.
	                this.wait(1);
	            }
	            else
	                this.wait();
	        }
	    }

	@Override
	public synchronized ResponseMessage get() throws InterruptedException {
		awaitDone(false, 0);
		// After cancel() this returns without a response, so the result may be null.
		return response;
	}

	@Override
	public synchronized ResponseMessage get(long timeout, TimeUnit unit)
			throws InterruptedException, TimeoutException {
		  if (unit == null)
	            throw new NullPointerException();

	        // A false result means the time ran out with no response, so the callback is dropped
	        // before the timeout is reported.
	        if (!isDone && !awaitDone(true, unit.toNanos(timeout))) {
	        	listener.removeCachedCallback(transId);
	            throw new TimeoutException("[DATAHUB] 等待响应消息超时");
	        }

		return response;
	}
}
