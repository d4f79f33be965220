/*
 * A node built on an upstream FlowNode. On creation it registers itself with the upstream and
 * merges its callback with the upstream's. When disposed, it unregisters from the upstream. It is
 * terminal, has no fallback, and rejects attach, detach and event calls through the shared check
 * helpers, so nothing can be hung onto it directly. withCallback instead builds a new sibling over
 * the same upstream.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ChainedNode extends FlowNode {
   public final FlowNode upstream;
   public final Function1 callback;

   public ChainedNode(int id, NodeContext context, Function1 callback, FlowNode upstream) {
      super(id, context, null);
      this.upstream = upstream;
      upstream.attachTo(this);
      // If both callbacks exist, the given one runs first and the upstream's second. With no given
      // callback, the upstream's callback is used as is, even if it is null.
      if (callback != null) {
         Function1 upstreamCallback = upstream.getCallback();
         if (upstreamCallback != null) {
            callback = new ComposedConsumer(callback, upstreamCallback);
         }
      } else {
         callback = upstream.getCallback();
      }

      this.callback = callback;
   }

   public Void rejectAttach(FlowNode node) {
      NodeChecks.failOnReadonly();
      // The throw means the method never returns normally, even if the check call itself returns.
      throw new NoValueException();
   }

   public Void rejectDetach(FlowNode node) {
      NodeChecks.failOnReadonly();
      throw new NoValueException();
   }

   public Void rejectEvent(NodeEvent event) {
      NodeRules.failOnEvent();
      throw new NoValueException();
   }

   @Override
   public ChainedNode withCallback(Function1 callback) {
      return new ChainedNode(this.getId(), this.getContext(), callback, this.upstream);
   }

   @Override
   public void dispose() {
      if (!this.isDisposed()) {
         // release runs only when this node's id differs from the upstream's. After that the node
         // always detaches from the upstream before the base dispose. A second dispose does
         // nothing because of the isDisposed guard.
         if (this.getId() != this.upstream.getId()) {
            this.release();
         }

         this.upstream.detachFrom(this);
         super.dispose();
      }

   }

   @Override
   public Function1 getCallback() {
      return this.callback;
   }

   @Override
   public boolean isTerminal() {
      return true;
   }

   @Override
   public Function1 getFallback() {
      return null;
   }

   @Override
   public void attachTo(FlowNode node) {
      this.rejectAttach(node);
   }

   @Override
   public void detachFrom(FlowNode node) {
      this.rejectDetach(node);
   }

   @Override
   public void reset() {
   }

   @Override
   public void handleEvent(NodeEvent event) {
      this.rejectEvent(event);
   }
}
