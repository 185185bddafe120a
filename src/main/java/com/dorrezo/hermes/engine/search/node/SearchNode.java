/*
 * Supplies Namespace.SEARCH as searchType to the node classes implementing it.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

interface SearchNode {
    Namespace searchType = Namespace.SEARCH;
}
