/*
 * Waits under the owner's lock until a response exists, aborts that response if it is unfinished,
 * and always marks the owner cancelled.
 */
package com.dorrezo.hermes.engine;

class RequestWaiter implements Runnable {

	final RetryingRequestTask   owner;
	
	RequestWaiter(RetryingRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		owner.lock.lock();
		try {
			
			// Wait until a response object is available.
			while (owner.response == null) {
				
				// An interruption is printed and the wait resumes, so only a non-null response
				// ends the loop.
				try {
					
					owner.condition.await();
					
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}

			if (!owner.response.isFinished()) {
				owner.response.abort();
			}

		} finally {

			owner.cancelled = true;
			
			owner.lock.unlock();

		}
	}
}
