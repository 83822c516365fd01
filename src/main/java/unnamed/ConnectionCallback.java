package unnamed;

/**
 * Listener that stores the reported channel status and wakes the waiting thread
 **/
	final class ConnectionCallback implements ChannelListener {
		/**
		 * Lock the waiting thread is synchronized on
		 */
		private Object lock;
		
		/**
		 * Current connection status table
		 */
		private int[] status;
		
		/**
		 * Error string table
		 */
		private String[] message;
		
		/**
		 * ConnectionCallback default constructor
		 * @param lock lock object
		 * @param status Current connection status table
		 * @param message Error string table
		 */
		ConnectionCallback(Object lock, int[] status, String[] message) {
			this.lock = lock;
			this.status = status;
			this.message = message;
		}

		/**
		 * Stores the reported status and message and notifies waiting threads
		 * @param channelStatus NamedCode status
		 **/
		@Override
		public final void onStateChanged(NamedCode channelStatus) {
			// Writes and notifyAll happen under the same lock the waiting thread holds. An update
			// therefore cannot slip between its status check and its wait.
			synchronized (lock) {
				status[0] = channelStatus.code;
				message[0] = channelStatus.label;
				lock.notifyAll();
			}
		}
		
		/**
		 * Only status changes are used; these two events do nothing.
		 */
		@Override
		public final void onServerDeparted() {}

		@Override
		public final void onServerArrived() {}
	}
