package unnamed

/** The approved agent links of a signal provider (see AgentLinkAdapter). */
class StAgentLinkAdapter : AgentLinkAdapter(pending = false)
