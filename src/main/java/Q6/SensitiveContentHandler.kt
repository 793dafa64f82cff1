package Q6

import P2.HtmlChannelHolder
import plugin.bridge.TaggedDispatcher

/** The handler of "flutter/sensitivecontent". */
class SensitiveContentHandler(kind: Int, dispatcher: TaggedDispatcher) : HtmlChannelHolder(dispatcher)
