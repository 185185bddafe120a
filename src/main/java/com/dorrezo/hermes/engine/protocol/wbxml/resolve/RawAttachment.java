package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/**
 * The Certificates of a resolved recipient: their Status ({@link #result}: 1 success, 7 no valid
 * certificate, 8 certificate limit reached), CertificateCount ({@link #status}), RecipientCount
 * ({@link #type}), the full Certificates ({@link #addedItems}) and MiniCertificates
 * ({@link #deletedItems}).
 */
public final class RawAttachment extends CompositeElement {

	public IntElement result;
	public CodeElement status;
	public CodeElement type;
	public AddedItem[] addedItems;
	public DeletedItem[] deletedItems;

	private RawAttachment() {
	}

	public static RawAttachment parse(org.kxml2.kdom.Element node) {
		RawAttachment r = new RawAttachment();
		List<AddedItem> certificates = new ArrayList<AddedItem>();
		List<DeletedItem> miniCertificates = new ArrayList<DeletedItem>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Status")) {
				CodeElement code = CodeElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
				r.result = code != null ? new Count(code.getCode()) : null;
			} else if (name.equals("CertificateCount")) {
				r.status = CodeElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (name.equals("RecipientCount")) {
				r.type = CodeElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (name.equals("Certificate")) {
				certificates.add(AddedItem.parse(child));
			} else if (name.equals("MiniCertificate")) {
				miniCertificates.add(DeletedItem.parse(child));
			}
		}
		r.addedItems = certificates.toArray(new AddedItem[certificates.size()]);
		r.deletedItems = miniCertificates.toArray(new DeletedItem[miniCertificates.size()]);
		return r;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "Certificates";
	}

	/** The Certificates Status as a number. */
	private static final class Count extends IntElement {
		Count(int value) {
			super(value);
		}

		@Override
		public Namespace getNamespace() {
			return Namespace.RESOLVE_RECIPIENTS;
		}

		@Override
		public String getName() {
			return "Status";
		}
	}
}
