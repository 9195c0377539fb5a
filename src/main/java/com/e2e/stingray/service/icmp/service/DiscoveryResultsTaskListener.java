/*
 * Callback notified with a result-submission task once that task has completed.
 */
package com.e2e.stingray.service.icmp.service;

public interface DiscoveryResultsTaskListener {
  void taskCompleted(SubmitDiscoveryResultsTask task);
}
