package com.dorrezo.hermes.engine.protocol.data.move;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** One Response of a MoveItems reply: the item, its Status and its new id. */
public final class MoveItemResult extends CompositeElement {

	public TextElement srcMsgId;
	public MoveStatus status;
	public TextElement dstMsgId;

	private MoveItemResult() {
	}

	public static MoveItemResult parse(org.kxml2.kdom.Element node) {
		MoveItemResult r = new MoveItemResult();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("SrcMsgId")) {
				r.srcMsgId = TextElement.parse(Namespace.MOVE, child);
			} else if (name.equals("Status")) {
				r.status = MoveStatus.parse(child);
			} else if (name.equals("DstMsgId")) {
				r.dstMsgId = TextElement.parse(Namespace.MOVE, child);
			}
		}
		return r;
	}

	public MoveStatus getStatus() {
		return status;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MOVE;
	}

	@Override
	public String getName() {
		return "Response";
	}
}
