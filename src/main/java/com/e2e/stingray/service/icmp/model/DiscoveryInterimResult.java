/*
 * Pairs a discovery's result-submission task with its ICMP results so that one call can cancel
 * both. Cancellation is synchronized and happens once. The first call flags the task and drains
 * the results latch to zero, waking every thread that awaits the results. Later calls return at
 * once.
 */
package com.e2e.stingray.service.icmp.model;

import com.e2e.stingray.service.icmp.pipeline.IcmpResults;
import com.e2e.stingray.service.icmp.service.SubmitDiscoveryResultsTask;

public class DiscoveryInterimResult {

  private final SubmitDiscoveryResultsTask submitResultsTask;
  private final IcmpResults results;
  private boolean isCancelled;

  public DiscoveryInterimResult(SubmitDiscoveryResultsTask submitResultsTask, IcmpResults results) {
    this.submitResultsTask = submitResultsTask;
    this.results = results;
  }


  public void cancelDiscovery() {
    synchronized(this) {
      if (isCancelled) return;
      isCancelled = true;
      submitResultsTask.markForCancellation();
      results.decrementCountDownLatchToZero();  //release anyone waiting on the results latch

    }
  }

  public SubmitDiscoveryResultsTask getSubmitResultsTask() {
    return submitResultsTask;
  }
}
